/*
 * Lets the user choose one of three connection profiles, stores the matching code in vConfigCon,
 * and then continues to the loadConfigVars script function.
 */
package com.sylefen.pwjar.cards;

import com.sylefen.pwjar.fragments.FragmentMenu;
import com.renmevik.wmlsjava.WMLBrowser;

import java.util.ArrayList;

public class mam_configCon extends FragmentMenu {
	
	public ArrayList fillMenu() {
		ArrayList m = new ArrayList();
		addMenuOption(m,WMLBrowser.substVar("1.$(vMsgCarga)", "var"), "");
		addMenuOption(m,"2.ISP", "");
		addMenuOption(m,"3.FALLBACK", "");
		return m;
	}
	public void click(int index) {
		switch (index) {
			case 0:
				WMLBrowser.setVar("vConfigCon", "PWCCDLD");
				WMLBrowser.go("$(vNext)");
				break;
			case 1:
				WMLBrowser.setVar("vConfigCon", "PWCCISP");
				WMLBrowser.go("$(vNext)");
				break;
			case 2:
				WMLBrowser.setVar("vConfigCon", "PWCCFBK");
				WMLBrowser.go("$(vNext)");
				break;
		}
		((MainActivity)getActivity()).endFragment();
	}

	public void fillTitle() {

		// vNext is set before any option can be clicked, so every case in click, which goes to
		// $(vNext), reaches loadConfigVars. For example, index 1 first stores PWCCISP and then
		// goes there.
		WMLBrowser.setVar("vNext","$(P)mam.wmlsc#loadConfigVars()");
		setTitleText(WMLBrowser.substVar("$(WTITLE)","var"));

		
		

	}
}
