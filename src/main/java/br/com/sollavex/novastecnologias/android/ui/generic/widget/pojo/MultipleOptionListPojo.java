/*
 * Keeps option texts and a parallel list of checked states for a multiple-option list widget;
 * index i in getStates matches index i in getItems.
 */
package br.com.sollavex.novastecnologias.android.ui.generic.widget.pojo;

import br.com.sollavex.novastecnologias.android.ui.generic.widget.PoswebBaseWidget;
import br.com.sollavex.novastecnologias.ui.generic.IList;

import java.util.ArrayList;
import java.util.Hashtable;

public class MultipleOptionListPojo extends PoswebBaseWidget implements IList {

	private ArrayList<String> mItems = new ArrayList<String>();
	private ArrayList<Boolean> states;

	public MultipleOptionListPojo() {
		mType = PoswebWidgetType.POSWEB_WIDGET_MULTIPLE_OPTIONLIST;
		states = new ArrayList<Boolean>();

	}

	/**
	 * Returns the live list, so caller edits change this widget's states.
	 */
	public ArrayList<Boolean> getStates() {
		return states;
	}

	// The first character of each value is its checked flag ('1' = checked)
	public void addItem(String key, String val) {
		// E.g. "1Milk" adds true and "Milk"; an empty value throws StringIndexOutOfBoundsException
		// before anything is added, and null throws NullPointerException.
		this.states.add(val.charAt(0) == '1');
		this.mItems.add(val.substring(1));
	}

	public String[] getItems() {
		return mItems.toArray(new String[mItems.size()]);
	}

	/**
	 * Uses Integer keys 0..size-1, so a missing key gives null, which then fails in addItem.
	 */
	public void addItems(Hashtable items) {

		for (int i = 0; i < items.size(); i++) {
			String val = (String) items.get(i);
			this.addItem(String.valueOf(i), val);
		}

	}

}
