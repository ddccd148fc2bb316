/*
 * Shows a waiting message and immediately issues the verifyta action through a pwmam URL.
 */
package com.sylefen.pwjar.cards;

import com.sylefen.pwjar.fragments.FragmentMenu;
import com.renmevik.wmlsjava.WMLBrowser;

import java.util.ArrayList;

public class mam_buscarTa2 extends FragmentMenu {
	
	public ArrayList fillMenu() {
		ArrayList m = new ArrayList();
		return m;
	}
	public void click(int index) {

		((MainActivity)getActivity()).endFragment();
	}

	public void fillTitle() {

		setTitleText(WMLBrowser.substVar("\n$(vMsgRecTA)","var"));

		
		// Navigation runs inside fillTitle, so it starts as soon as the title is filled, with no
		// user input.
		WMLBrowser.go("pwmam://POSWEB?action=verifyta");
	}
}
