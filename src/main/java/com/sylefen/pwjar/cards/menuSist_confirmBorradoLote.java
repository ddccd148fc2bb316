/*
 * Asks for yes/no confirmation before the journal is cleared. SI runs the sistema script's
 * borrarDiario, and NO returns to the menuSist card. fillTitle sets no VWBACK, so back keeps
 * whatever value was set earlier.
 */
package com.sylefen.pwjar.cards;

import com.sylefen.pwjar.fragments.FragmentMenu;
import com.renmevik.wmlsjava.WMLBrowser;

import java.util.ArrayList;

public class menuSist_confirmBorradoLote extends FragmentMenu {
	@Override
	public ArrayList fillMenu() {
		ArrayList menuOptions = new ArrayList();
		addMenuOption(menuOptions, "SI", "");
		addMenuOption(menuOptions, "NO", "");
		return(menuOptions);
	}

	@Override
	public void click(int position) {
		switch(position) {
			// Sets vBorrarLoteCalled to "1" before borrarDiario is requested; the reversal
			// confirmation has no such step.
			case 0: WMLBrowser.setVar("vBorrarLoteCalled","1");
				WMLBrowser.go("$(P)sistema.wsc#borrarDiario()"); break;
			case 1: WMLBrowser.go("#menuSist"); break;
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
		setTitleText(WMLBrowser.substVar("BORRAR DIARIO\n"+
						"  CONFIRME\n  "
				,"var"));
	}
}
