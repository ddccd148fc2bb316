/*
 * Asks for the PIN pad model, stores INGENICO or VERIFONE in vVWPPMOD, and continues to the
 * configPinPadCon card for the baud rate.
 */
package com.sylefen.pwjar.cards;

import com.sylefen.pwjar.fragments.FragmentMenu;
import com.renmevik.wmlsjava.WMLBrowser;

import java.util.ArrayList;

public class mam_configPinPadModel extends FragmentMenu {
	
	public ArrayList fillMenu() {
		ArrayList m = new ArrayList();
		addMenuOption(m,"1.INGENICO", "");
		addMenuOption(m,"2.VERIFONE", "");
		return m;
	}
	/**
	 * Both cases lead to the same card, and only the stored model value differs.
	 */
	public void click(int index) {
		switch (index) {
			case 0:
				WMLBrowser.setVar("vVWPPMOD", "INGENICO");
				WMLBrowser.go("#configPinPadCon");
				break;
			case 1:
				WMLBrowser.setVar("vVWPPMOD", "VERIFONE");
				WMLBrowser.go("#configPinPadCon");
				break;
		}
		((MainActivity)getActivity()).endFragment();
	}

	public void fillTitle() {

		setTitleText(WMLBrowser.substVar("$(WTITLE)\n$(vMsgModel):","var"));

		
		

	}
}
