package com.sylefen.pwjar.cards;

import com.sylefen.pwjar.fragments.FragmentMenu;
import com.renmevik.wmlsjava.WMLBrowser;

import java.util.ArrayList;

/**
 * Card pgrssbarsp_wactionsurf1cl2.
 *
 */
public class pgrssbarsp_wactionsurf1cl2 extends FragmentMenu {

	/**
	 * Menu
	 */
	@Override
	public ArrayList fillMenu(){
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
		// Unlike wactionsurf1cl, this variant sets no image and never calls checkTitleText.
		WMLBrowser.setVar("WTLT1", "$clock");
		// This is the text wactionsurfcl2 reaches through DLDLD1.
		setTitleText(WMLBrowser.substVar("\nPULSE CANCELARPARA PAUSAR", "var"));
	}


}
