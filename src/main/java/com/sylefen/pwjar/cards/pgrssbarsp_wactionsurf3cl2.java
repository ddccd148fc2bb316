package com.sylefen.pwjar.cards;

import com.sylefen.pwjar.fragments.FragmentMenu;
import com.renmevik.wmlsjava.WMLBrowser;

import java.util.ArrayList;

/**
 * Card pgrssbarsp_wactionsurf3cl2.
 *
 */
public class pgrssbarsp_wactionsurf3cl2 extends FragmentMenu {

	/**
	 * Menu
	 */
	@Override
	public ArrayList fillMenu(){
		// The menu list is always empty, so this card offers no entries to pick.
		ArrayList li = new ArrayList();
		return li;
	}

	/**
	 * Imenu
	 *
	 * @param position
	 */
	@Override
	public void click(int position) {
		// when last directive is go then move back the parent card
		((MainActivity) getActivity()).endFragment();
	}

	/**
	 * card action
	 *
	 */
	@Override
	public void fillTitle() {

		// executing directives
		WMLBrowser.setVar("vTele0", "DOWNLOAD");
		WMLBrowser.setVar("WTLT1", "$clock");
		// Same text as the 1cl2 and 2cl2 cards. This is the card DLDLD3 of wactionsurfcl2 points
		// to.
		setTitleText(WMLBrowser.substVar("\nPULSE CANCELARPARA PAUSAR", "var"));
	}


}
