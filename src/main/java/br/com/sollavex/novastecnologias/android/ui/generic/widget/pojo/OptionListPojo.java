/*
 * Collects option strings for an option-list widget and returns them as a fresh array in insertion
 * order.
 */
package br.com.sollavex.novastecnologias.android.ui.generic.widget.pojo;

import br.com.sollavex.novastecnologias.android.ui.generic.widget.PoswebBaseWidget;
import br.com.sollavex.novastecnologias.ui.generic.IList;

import java.util.ArrayList;
import java.util.Hashtable;

public class OptionListPojo extends PoswebBaseWidget implements IList {

    private ArrayList<String> mItems = new ArrayList<String>();

    public OptionListPojo() {
        mType = PoswebWidgetType.POSWEB_WIDGET_OPTION_LIST;
    }

    /**
     * The key is ignored; the value is appended even if already present.
     */
    public void addItem(String key, String val) {
        if (mItems == null) {
            mItems = new ArrayList<String>();
        }
        this.mItems.add(val);
    }

    public String[] getItems() {
        return mItems.toArray(new String[mItems.size()]);
    }

    /**
     * Looks values up by Integer keys 0..size-1; gaps add null items and non-String values throw
     * ClassCastException.
     */
    public void addItems(Hashtable items) {

        for (int i = 0; i < items.size(); i++) {
        	String val = (String) items.get(i);
            this.addItem(String.valueOf(i), val);
        }

    }

}
