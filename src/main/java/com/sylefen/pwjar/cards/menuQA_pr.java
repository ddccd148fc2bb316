/*
 * Shows a three-option quick-payment menu and sends each choice to the menuQA script's pagoRapido
 * function, passing the option's position (0, 1 or 2) as its argument. Touch selection goes to
 * click, keypad selection goes through softKeyboardOnKey into the same click, and fillTitle sets
 * the back target to the menuQa card.
 */
package com.sylefen.pwjar.cards;

import com.sylefen.pwjar.fragments.FragmentMenu;
import com.renmevik.wmlsjava.WMLBrowser;

import java.util.ArrayList;

public class menuQA_pr extends FragmentMenu {
	@Override
	public ArrayList fillMenu() {
		ArrayList menuOptions = new ArrayList();
		addMenuOption(menuOptions, "- NORMAL", "");
		addMenuOption(menuOptions, "- CON VOUCHER RED.", "");
		addMenuOption(menuOptions, "- SIN VOUCHER RED.", "");
		return(menuOptions);
	}

	@Override
	public void click(int position) {
		// Every position, including one with no case, ends the fragment after the navigation
		// request.
		switch(position) {
			case 0: WMLBrowser.go("$(P)menuQA.wsc#pagoRapido(0)"); break;
			case 1: WMLBrowser.go("$(P)menuQA.wsc#pagoRapido(1)"); break;
			case 2: WMLBrowser.go("$(P)menuQA.wsc#pagoRapido(2)"); break;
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
		setTitleText("PAGO RAPIDO");
	}
}
