/*
 * Offers nine serial baud rates, from 115200 down to 300, stores a one-digit rate code in
 * vSerialRate0, and moves on through vNext. Here vNext points to the configSerialRate1 card rather
 * than to a script function, so this step feeds the next card in the serial setup.
 */
package com.sylefen.pwjar.cards;

import com.sylefen.pwjar.fragments.FragmentMenu;
import com.renmevik.wmlsjava.WMLBrowser;

import java.util.ArrayList;

public class mam_configSerialRate0 extends FragmentMenu {
	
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
		addMenuOption(m,"9.300", "");
		return m;
	}
	public void click(int index) {
		// Rate codes run in reverse order of the menu (fastest rate = highest code)
		switch (index) {
			// The stored code equals 9 minus the index: index 0 (115200) stores "9", index 4
			// (9600) stores "5", and index 8 (300) stores "1". An index above 8 stores nothing and
			// just closes the fragment.
			case 0:
				WMLBrowser.setVar("vSerialRate0", "9");
				WMLBrowser.go("$(vNext)");
				break;
			case 1:
				WMLBrowser.setVar("vSerialRate0", "8");
				WMLBrowser.go("$(vNext)");
				break;
			case 2:
				WMLBrowser.setVar("vSerialRate0", "7");
				WMLBrowser.go("$(vNext)");
				break;
			case 3:
				WMLBrowser.setVar("vSerialRate0", "6");
				WMLBrowser.go("$(vNext)");
				break;
			case 4:
				WMLBrowser.setVar("vSerialRate0", "5");
				WMLBrowser.go("$(vNext)");
				break;
			case 5:
				WMLBrowser.setVar("vSerialRate0", "4");
				WMLBrowser.go("$(vNext)");
				break;
			case 6:
				WMLBrowser.setVar("vSerialRate0", "3");
				WMLBrowser.go("$(vNext)");
				break;
			case 7:
				WMLBrowser.setVar("vSerialRate0", "2");
				WMLBrowser.go("$(vNext)");
				break;
			case 8:
				WMLBrowser.setVar("vSerialRate0", "1");
				WMLBrowser.go("$(vNext)");
				break;
		}
		((MainActivity)getActivity()).endFragment();
	}

	public void fillTitle() {

		WMLBrowser.setVar("vNext", "#configSerialRate1");
		setTitleText(WMLBrowser.substVar("$(WTITLE)","var"));

		
		

	}
}
