/*
 * Shows a confirmation prompt with an OK button. OK moves to the buscarTa2 card, and back returns
 * to #login2ok.
 */
package com.sylefen.pwjar.cards;

import com.sylefen.pwjar.fragments.FragmentMenu;
import com.renmevik.wmlsjava.WMLBrowser;

import java.util.ArrayList;

public class mam_buscarTa extends FragmentMenu {
	
	public void okClick(){
		WMLBrowser.go("#buscarTa2");
		((MainActivity)getActivity()).endFragment();
	}

	public ArrayList fillMenu() {
		ArrayList m = new ArrayList();
		return m;
	}
	public void click(int index) {

		((MainActivity)getActivity()).endFragment();
	}

	public void fillTitle() {

		WMLBrowser.setVar("VWBACK","#login2ok");
		// The title and the question are joined with a newline into one title text.
		setTitleText(WMLBrowser.substVar("$(WTITLE)\n$(vMsgConfirmaAtualizacao)","var"));

		enableOkButton();

		

	}
}
