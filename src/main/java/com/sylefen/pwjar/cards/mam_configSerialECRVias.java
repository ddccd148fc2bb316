/*
 * Chooses between the 1 VIA and 2 VIAS options for the serial ECR setup, stores 1 or 2 in
 * vSerialECRVias, and finishes through the endConfigSerial script function.
 */
package com.sylefen.pwjar.cards;

import com.sylefen.pwjar.fragments.FragmentMenu;
import com.renmevik.wmlsjava.WMLBrowser;

import java.util.ArrayList;

public class mam_configSerialECRVias extends FragmentMenu {
	
	public ArrayList fillMenu() {
		ArrayList m = new ArrayList();
		addMenuOption(m,"1.1 VIA", "");
		addMenuOption(m,"2.2 VIAS", "");
		return m;
	}
	public void click(int index) {
		switch (index) {
			case 0:
				WMLBrowser.setVar("vSerialECRVias", "1");
				WMLBrowser.go("$(vNext)");
				break;
			case 1:
				WMLBrowser.setVar("vSerialECRVias", "2");
				WMLBrowser.go("$(vNext)");
				break;
		}
		((MainActivity)getActivity()).endFragment();
	}

	public void fillTitle() {

		// vNext is pointed at endConfigSerial here, so selecting either option ends with that
		// script call.
		WMLBrowser.setVar("vNext", "$(P)mam.wmlsc#endConfigSerial()");
		setTitleText(WMLBrowser.substVar("$(WTITLE)","var"));

		
		

	}
}
