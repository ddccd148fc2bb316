/*
 * Repeats the update confirmation prompt, with OK leading to buscarTa2. Unlike mam_buscarTa, it
 * leaves VWBACK as whatever was set before.
 */
package com.sylefen.pwjar.cards;

import com.sylefen.pwjar.fragments.FragmentMenu;
import com.renmevik.wmlsjava.WMLBrowser;

import java.util.ArrayList;

public class mam_buscarTa3 extends FragmentMenu {
	
	public void okClick(){
		// OK re-enters buscarTa2, which issues the verifyta action again.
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

		setTitleText(WMLBrowser.substVar("$(WTITLE)\n$(vMsgConfirmaAtualizacao)","var"));

		enableOkButton();

		

	}
}
