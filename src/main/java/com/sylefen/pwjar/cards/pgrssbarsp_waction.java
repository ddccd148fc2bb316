package com.sylefen.pwjar.cards;

import com.sylefen.pwjar.fragments.FragmentMenu;
import com.renmevik.wmlsjava.WMLBrowser;

import java.util.ArrayList;

/**
 * Card pgrssbarsp_waction.
 *
 */
public class pgrssbarsp_waction extends FragmentMenu {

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
		WMLBrowser.setVar("WINSTBOOT", "1");
		// WINSTBOOT is set before the DLDIN entries are named.
		WMLBrowser.setVar("PWDLITF", "DLDIN");
		// There is a single entry, with 180 where the download cards use 2. It targets waction1.
		WMLBrowser.setVar("DLDIN1", "180;f:pgrssbar$(WLOWERLANG).wml#waction1");
		// sbNoButton is also set again by waction1.
		WMLBrowser.setVar("PWBSURF", "sbNoButton");
		setTitleText(WMLBrowser.substVar("\nNO CERRAR LAAPLICACION DURANTEEL PROCEDIMIENTO", "var"));
	}


}
