/*
 * Presents the QR test options, each tied to the menuQA script or card with the fixed argument 4.
 * click navigates and then closes the fragment, and keypad input reaches click through
 * softKeyboardOnKey.
 */
package com.sylefen.pwjar.cards;

import com.sylefen.pwjar.fragments.FragmentMenu;
import com.renmevik.wmlsjava.WMLBrowser;

import java.util.ArrayList;

public class menuQA_qr extends FragmentMenu {
	@Override
	public ArrayList fillMenu() {
		ArrayList menuOptions = new ArrayList();
		addMenuOption(menuOptions, "- APLICAR PARCIAL", "");
		addMenuOption(menuOptions, "- CAMBIA VALORES", "");
		addMenuOption(menuOptions, "- MUESTRA VALORES", "");
		return(menuOptions);
	}

	@Override
	public void click(int position) {
		switch(position) {
			case 0: WMLBrowser.go("$(P)menuQA.wsc#CambioVal(4)"); break;
			// Unlike the other two options, this opens a card directly, without the $(P) prefix,
			// and leaves the cambiarValores call with argument 4 in vGO.
			case 1: WMLBrowser.go("menuQA.wml#cambiarValoresQr");
				WMLBrowser.setVar("vGO", "$(P)menuQA.wsc#cambiarValores(4)");
				break;
			case 2: WMLBrowser.go("$(P)menuQA.wsc#MuestraVal(4)"); break;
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
		WMLBrowser.setVar("VWBACK","$(P)menuQA.wml#menuQa");
		setTitleText("MENU QR");
	}
}
