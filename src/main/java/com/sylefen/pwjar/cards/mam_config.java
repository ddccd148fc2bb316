/*
 * Offers a three-option configuration menu for terminal, connection and serial settings, recording
 * the choice in vConfig before moving to the matching card.
 */
package com.sylefen.pwjar.cards;

import com.sylefen.pwjar.fragments.FragmentMenu;
import com.renmevik.wmlsjava.WMLBrowser;

import java.util.ArrayList;

public class mam_config extends FragmentMenu {
	
	public ArrayList fillMenu() {
		ArrayList m = new ArrayList();
		addMenuOption(m,"1.TERMINAL", "");
		addMenuOption(m,WMLBrowser.substVar("2.$(vMsgConexao)", "var"), "");
		addMenuOption(m,"3.SERIAL", "");
		return m;
	}
	/**
	 * vConfig stores the one-based option number, so index 0 sets "1" and goes to #configTerm. Any
	 * other unmatched index only closes the fragment.
	 */
	public void click(int index) {
		switch (index) {
			case 0:
				WMLBrowser.setVar("vConfig", "1");
				WMLBrowser.go("#configTerm");
				break;
			case 1:
				WMLBrowser.setVar("vConfig", "2");
				WMLBrowser.go("#configCon");
				break;
			case 2:
				WMLBrowser.setVar("vConfig", "3");
				WMLBrowser.go("#configSerial");
				break;
		}
		((MainActivity)getActivity()).endFragment();
	}

	public void fillTitle() {

		WMLBrowser.setVar("VWBACK","$(P)mam.wmlsc#goMenuCard()");
		setTitleText(WMLBrowser.substVar("$(WTITLE)","var"));

		
		

	}
}
