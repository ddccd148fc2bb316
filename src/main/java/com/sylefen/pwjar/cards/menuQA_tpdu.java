/*
 * Offers change and show options for TPDU values. Change opens the cambiatpdu card, and show runs
 * the MuestraVal script with argument 6. Both options also store "MENU TPDU" in titleMenuQa. Back
 * from this menu goes to the location held in PUIDLE rather than to the QA menu.
 */
package com.sylefen.pwjar.cards;

import com.sylefen.pwjar.fragments.FragmentMenu;
import com.renmevik.wmlsjava.WMLBrowser;

import java.util.ArrayList;

public class menuQA_tpdu extends FragmentMenu {
	@Override
	public ArrayList fillMenu() {
		ArrayList menuOptions = new ArrayList();
		addMenuOption(menuOptions, "- CAMBIA VALORES", "");
		addMenuOption(menuOptions, "- MUESTRA VALORES", "");
		return(menuOptions);
	}

	@Override
	public void click(int position) {
		switch(position) {
			case 0: WMLBrowser.go("$(P)menuQA.wml#cambiatpdu");
				WMLBrowser.setVar("titleMenuQa", "MENU TPDU");
				break;
			case 1: WMLBrowser.go("$(P)menuQA.wsc#MuestraVal(6)");
				WMLBrowser.setVar("titleMenuQa", "MENU TPDU");
				break;
		}

		((MainActivity) getActivity()).endFragment();
	}

	@Override
	public void softKeyboardOnKey(int keyCode) {
		if (arrayAccessKey.contains(keyCode)) {
			WMLBrowser.setVar("userevent","keypad");
			WMLBrowser.setVar("userkey",""+keyCode);
			WMLBrowser.setVar("userkeynum",""+ keyCode);
			click(keyCode);
		}
	}

	@Override
	public void fillTitle() {

		WMLBrowser.setVar("VWBACK","$(PUIDLE)");
		setTitleText("CONFIG PRUEBAS");
	}
}
