package com.sylefen.pwjar.cards;

import com.sylefen.pwjar.fragments.FragmentMenu;
import com.renmevik.wmlsjava.WMLBrowser;

import java.util.ArrayList;

/**
 * Card pgrssbarsp_waction1.
 *
 */
public class pgrssbarsp_waction1 extends FragmentMenu {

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
		WMLBrowser.setVar("PWBSURF", "sbNoButton");
		// Same PWBSURF value and title as pgrssbarsp_waction, but without WINSTBOOT or any DLDIN
		// entry.
		setTitleText(WMLBrowser.substVar("\nNO CERRAR LAAPLICACION DURANTEEL PROCEDIMIENTO", "var"));
	}


}
