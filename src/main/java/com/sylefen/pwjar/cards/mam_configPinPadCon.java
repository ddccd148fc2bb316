/*
 * Offers eight baud rates for the PIN pad, stores the matching code in vVWPPPR, and continues to
 * the salvaConfigPinPad script function through vNext. It is reached from the model menu, which
 * has already stored the model in vVWPPMOD.
 */
package com.sylefen.pwjar.cards;

import com.sylefen.pwjar.fragments.FragmentMenu;
import com.renmevik.wmlsjava.WMLBrowser;

import java.util.ArrayList;

public class mam_configPinPadCon extends FragmentMenu {
	
	public ArrayList fillMenu() {
		ArrayList m = new ArrayList();
		addMenuOption(m,"1.115200", "");
		addMenuOption(m,"2.57600", "");
		addMenuOption(m,"3.38400", "");
		addMenuOption(m,"4.19200", "");
		addMenuOption(m,"5.9600", "");
		addMenuOption(m,"6.4800", "");
		addMenuOption(m,"7.2400", "");
		addMenuOption(m,"8.1200", "");
		return m;
	}
	public void click(int index) {
		// Stores the PIN pad port code for the chosen baud rate
		switch (index) {
			case 0:
				// Codes follow menu order, from "97E1" for 115200 at index 0 down to "27E1" for
				// 1200 at index 7. Any index past 7 stores nothing and only closes the fragment.
				WMLBrowser.setVar("vVWPPPR", "97E1");
				WMLBrowser.go("$(vNext)");
				break;
			case 1:
				WMLBrowser.setVar("vVWPPPR", "87E1");
				WMLBrowser.go("$(vNext)");
				break;
			case 2:
				WMLBrowser.setVar("vVWPPPR", "77E1");
				WMLBrowser.go("$(vNext)");
				break;
			case 3:
				WMLBrowser.setVar("vVWPPPR", "67E1");
				WMLBrowser.go("$(vNext)");
				break;
			case 4:
				WMLBrowser.setVar("vVWPPPR", "57E1");
				WMLBrowser.go("$(vNext)");
				break;
			case 5:
				WMLBrowser.setVar("vVWPPPR", "47E1");
				WMLBrowser.go("$(vNext)");
				break;
			case 6:
				WMLBrowser.setVar("vVWPPPR", "37E1");
				WMLBrowser.go("$(vNext)");
				break;
			case 7:
				WMLBrowser.setVar("vVWPPPR", "27E1");
				WMLBrowser.go("$(vNext)");
				break;
		}
		((MainActivity)getActivity()).endFragment();
	}

	public void fillTitle() {

		// Setting vNext here, when the card is shown, is what makes each click case reach
		// salvaConfigPinPad.
		WMLBrowser.setVar("vNext", "$(P)mam.wmlsc#salvaConfigPinPad()");
		setTitleText(WMLBrowser.substVar("$(WTITLE)","var"));

		
		

	}
}
