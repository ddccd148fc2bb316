/*
 * Menu for the CuoDif BIN list. ELIMINAR runs listBinCuoDif in the sistema script, and AGREGAR
 * opens the binesDifAdd1 card of cfgBinesCuoDif. Both paths end the fragment after navigating.
 */
package com.sylefen.pwjar.cards;

import com.sylefen.pwjar.fragments.FragmentMenu;
import com.renmevik.wmlsjava.WMLBrowser;

import java.util.ArrayList;

public class menuSist_menuBinesDif extends FragmentMenu {
	@Override
	public ArrayList fillMenu() {
		ArrayList menuOptions = new ArrayList();
		addMenuOption(menuOptions, "ELIMINAR", "");
		addMenuOption(menuOptions, "AGREGAR", "");
		return(menuOptions);
	}

	@Override
	public void click(int position) {
		switch(position) {
			case 0: WMLBrowser.go("$(P)sistema.wsc#listBinCuoDif()"); break;
			case 1: WMLBrowser.go("$(P)cfgBinesCuoDif.wml#binesDifAdd1"); break;
		}

		((MainActivity) getActivity()).endFragment();
	}

	@Override
	public void softKeyboardOnKey(int keyCode) {
		// Only keys in arrayAccessKey act, and the code doubles as the position, so codes 0 and 1
		// map to the two options.
		if (arrayAccessKey.contains(keyCode)) {
			WMLBrowser.setVar("userevent","keypad");
			WMLBrowser.setVar("userkey",""+keyCode);
			WMLBrowser.setVar("userkeynum",""+ keyCode);
			click(keyCode);
		}
	}

	@Override
	public void fillTitle() {
		// Back goes to #menuSist, also from the delete list of the cfgBinesCuoDif deck.
		WMLBrowser.setVar("VWBACK","$(P)menuSist.wml#menuSist");
		setTitleText("CONFIG BINES DIF");
	}
}
