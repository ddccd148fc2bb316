/*
 * Manual parameter load menu with eight entries: terminal, merchant and host configuration;
 * adding, deleting and listing merchants; auto close; and tolerance. Some options jump to cards in
 * the current deck, while the merchant ones go through the cfgTBCom script. VWBACK returns to
 * menuSist.
 */
package com.sylefen.pwjar.cards;

import com.sylefen.pwjar.fragments.FragmentMenu;
import com.renmevik.wmlsjava.WMLBrowser;

import java.util.ArrayList;

public class menuSist_menuCargaManual extends FragmentMenu {
	@Override
	public ArrayList fillMenu() {
		ArrayList menuOptions = new ArrayList();
		addMenuOption(menuOptions, "CONFIGURACION TERMINAL", "");
		addMenuOption(menuOptions, "CONFIGURACION COMERCIO", "");
		addMenuOption(menuOptions, "CONFIGURAR HOST", "");
		addMenuOption(menuOptions, "AGREGAR COMERCIO", "");
		addMenuOption(menuOptions, "ELIMINAR COMERCIO", "");
		addMenuOption(menuOptions, "LISTADO DE COMER", "");
		addMenuOption(menuOptions, "AUTO CIERRE", "");
		addMenuOption(menuOptions, "TOLERANCIA", "");
		return(menuOptions);
	}

	@Override
	public void click(int position) {
		switch(position) {
			case 0: WMLBrowser.go("#menuConfigTerminal"); break;
			// goMenu receives the menuCargaManual and menuConfigComercio cards of menuSist.wml and
			// '1' as arguments, unlike the other cfgTBCom calls, which pass no arguments.
			case 1: WMLBrowser.go("$(P)cfgTBCom.wsc#goMenu('menuSist.wml#menuCargaManual', 'menuSist.wml#menuConfigComercio', '1')"); break;
			case 2: WMLBrowser.go("#menuConfigHost"); break;
			case 3: WMLBrowser.go("$(P)cfgTBCom.wsc#goAddComercio"); break;
			case 4: WMLBrowser.go("$(P)cfgTBCom.wsc#goDelComercio"); break;
			case 5: WMLBrowser.go("$(P)cfgTBCom.wsc#goListComercio"); break;
			case 6: WMLBrowser.go("#updateAutoCierre"); break;
			// The tolerance entry navigates to "#" alone, with no card name after it.
			case 7: WMLBrowser.go("#"); break;
		}

		((MainActivity) getActivity()).endFragment();
	}

	@Override
	public void softKeyboardOnKey(int keyCode) {
		// Key codes are used as positions 0 to 7; a listed code beyond 7 matches no case yet still
		// ends the fragment.
		if (arrayAccessKey.contains(keyCode)) {
			WMLBrowser.setVar("userevent","keypad");
			WMLBrowser.setVar("userkey",""+keyCode);
			WMLBrowser.setVar("userkeynum",""+keyCode);
			click(keyCode);
		}
	}

	@Override
	public void fillTitle() {
		WMLBrowser.setVar("VWBACK","#menuSist");
		setTitleText("CGA MNL PARS");
	}
}
