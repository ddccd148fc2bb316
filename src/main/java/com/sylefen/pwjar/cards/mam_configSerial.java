/*
 * Chooses serial port COM1 or COM2, stores 1 or 2 in vSerialPort, and continues to the
 * loadConfigSerial script function.
 */
package com.sylefen.pwjar.cards;

import com.sylefen.pwjar.fragments.FragmentMenu;
import com.renmevik.wmlsjava.WMLBrowser;

import java.util.ArrayList;

public class mam_configSerial extends FragmentMenu {
	
	public ArrayList fillMenu() {
		ArrayList m = new ArrayList();
		addMenuOption(m,WMLBrowser.substVar("1.$(vMsgPort) COM1", "var"), "");
		addMenuOption(m,WMLBrowser.substVar("2.$(vMsgPort) COM2", "var"), "");
		return m;
	}
	public void click(int index) {
		switch (index) {
			case 0:
				WMLBrowser.setVar("vSerialPort", "1");
				WMLBrowser.go("$(vNext)");
				break;
			case 1:
				WMLBrowser.setVar("vSerialPort", "2");
				WMLBrowser.go("$(vNext)");
				break;
		}
		((MainActivity)getActivity()).endFragment();
	}

	public void fillTitle() {

		// vNext must be set before click runs, because both cases navigate to $(vNext). fillTitle
		// sets it when the card is shown.
		WMLBrowser.setVar("vNext","$(P)mam.wmlsc#loadConfigSerial()");
		setTitleText(WMLBrowser.substVar("$(WTITLE)","var"));

		
		

	}
}
