/*
 * Terminal check menu: COMUNICACIONES runs echoTest in the admin script, and IMPRESORA runs
 * checkPrint in the repConfig script. Back leads to the menuParEsp card rather than menuSist, and
 * each click ends the fragment after navigating.
 */
package com.sylefen.pwjar.cards;

import com.sylefen.pwjar.fragments.FragmentMenu;
import com.renmevik.wmlsjava.WMLBrowser;

import java.util.ArrayList;

public class menuSist_menuCheckTerminal extends FragmentMenu {
	@Override
	public ArrayList fillMenu() {
		ArrayList menuOptions = new ArrayList();
		addMenuOption(menuOptions, "COMUNICACIONES", "");
		addMenuOption(menuOptions, "IMPRESORA", "");
		return(menuOptions);
	}

	@Override
	public void click(int position) {
		switch(position) {
			case 0: WMLBrowser.go("$(P)admin.wsc#echoTest()"); break;
			case 1: WMLBrowser.go("$(P)repConfig.wsc#checkPrint"); break;
		}

		((MainActivity) getActivity()).endFragment();
	}

	@Override
	public void softKeyboardOnKey(int keyCode) {
		// As in the other menus, a key's code is also its option index.
		if (arrayAccessKey.contains(keyCode)) {
			WMLBrowser.setVar("userevent","keypad");
			WMLBrowser.setVar("userkey",""+keyCode);
			WMLBrowser.setVar("userkeynum",""+ keyCode);
			click(keyCode);
		}
	}

	@Override
	public void fillTitle() {
		WMLBrowser.setVar("VWBACK", "#menuParEsp");
		setTitleText("CHEQUEAR TERMINAL");
	}
}
