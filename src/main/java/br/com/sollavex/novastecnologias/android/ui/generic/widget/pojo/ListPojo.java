/*
 * Collects string items for a list widget and hands them back as a fresh array in insertion order.
 */
package br.com.sollavex.novastecnologias.android.ui.generic.widget.pojo;

import br.com.sollavex.novastecnologias.android.ui.generic.widget.PoswebBaseWidget;
import br.com.sollavex.novastecnologias.ui.generic.IList;

import java.util.ArrayList;
import java.util.Hashtable;

public class ListPojo extends PoswebBaseWidget implements IList {

    private ArrayList<String> mItems = new ArrayList<String>();
    private ArrayList<String> lst;
    
    public ListPojo() {
        mType = PoswebWidgetType.POSWEB_WIDGET_LIST;
        lst = new ArrayList<String>();
    }

    /**
     * The key is ignored and only the value is appended, so duplicates are kept.
     */
    public void addItem(String key, String val) {
        mItems.add(val);
    }

    public String[] getItems() {
        return mItems.toArray(new String[mItems.size()]);
    }

    /**
     * Looks up Integer keys 0..size-1, so String keys like "0" never match; e.g. {0:"a", 2:"c"}
     * yields items "a" and null, and a non-String value throws ClassCastException.
     */
    public void addItems(Hashtable items) {

        for (int i = 0; i < items.size(); i++) {
        	String val = (String) items.get(i);
            this.addItem(String.valueOf(i), val);
        }

    }

}
