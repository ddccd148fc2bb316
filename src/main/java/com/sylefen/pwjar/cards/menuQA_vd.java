/*
 * Offers the digital voucher test options, all bound to argument 5 of menuQA. The first two run
 * script functions and set titleMenuQa. The third opens an input card and puts the matching
 * cambiarValores call in vGO. click navigates and then ends the fragment, and keypad keys reach it
 * through softKeyboardOnKey.
 */
package com.sylefen.pwjar.cards;

import com.sylefen.pwjar.fragments.FragmentMenu;
import com.renmevik.wmlsjava.WMLBrowser;

import java.util.ArrayList;

public class menuQA_vd extends FragmentMenu {
	@Override
	public ArrayList fillMenu() {
		ArrayList menuOptions = new ArrayList();
		addMenuOption(menuOptions, "- PARCIAL QA", "");
		addMenuOption(menuOptions, "- MUESTRA VALORES", "");
		addMenuOption(menuOptions, "- CAMBIA VALORES", "");
		return(menuOptions);
	}

	@Override
	public void click(int position) {
		switch(position) {
			case 0: WMLBrowser.go("$(P)menuQA.wsc#CambioVal(5)");
				WMLBrowser.setVar("titleMenuQa", "MENU VOUCHER DIGITAL");
				break;
			case 1: WMLBrowser.go("$(P)menuQA.wsc#MuestraVal(5)");
				WMLBrowser.setVar("titleMenuQa", "MENU VOUCHER DIGITAL");
				break;
			case 2: WMLBrowser.go("$(P)menuQA.wml#cambiarValoresVd");
				WMLBrowser.setVar("vGO", "$(P)menuQA.wsc#cambiarValores(5)");
				break;
		}

		((MainActivity) getActivity()).endFragment();
	}

	@Override
	public void softKeyboardOnKey(int keyCode) {
		// The key code is passed as the position, so code 0 picks the first option. A listed code
		// above 2 matches no case but still ends the fragment.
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
