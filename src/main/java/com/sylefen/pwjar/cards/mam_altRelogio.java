/*
 * Presents a two-field form for a date and a time, with back navigation set to #login2ok. On OK it
 * stores both fields and hands off to the alteraRelogio script function before closing.
 */
package com.sylefen.pwjar.cards;

import com.sylefen.pwjar.fragments.FragmentMultType;
import com.renmevik.wmlsjava.WMLBrowser;

import java.util.ArrayList;

public class mam_altRelogio extends FragmentMultType {
	
	public void okClick(){
		setInputVal(1);
		setInputVal(2);
		
		WMLBrowser.go("$(P)mam.wmlsc#alteraRelogio()");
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
		setTitleText(WMLBrowser.substVar("$(WTITLE)","var"));

		enableOkButton();

		setLabelText(1,WMLBrowser.substVar("\n			 $(vMsgData): ","var"));
		// The maximum length of 10 fits the DD/MM/AAAA mask, and the 8 on field 2 fits hh:mm:ss.
		setEditTextAttribs(1,"vDate","","DD/MM/AAAA","date","","","10","","","","","true","");
		setLabelText(2,WMLBrowser.substVar("\n			 $(vMsgHora): ","var"));
		setEditTextAttribs(2,"vHour","","hh:mm:ss","hour","","","8","","","","","true","");

		

	}
}
