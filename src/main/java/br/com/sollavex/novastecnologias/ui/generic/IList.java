/*
 * A widget that collects string items, each added with an action.
 */
package br.com.sollavex.novastecnologias.ui.generic;

import java.util.Hashtable;

public interface IList extends IWidget{
	public void addItem(String posItem, String action);
	public String[] getItems();

    public void addItems(Hashtable mItems);
}
