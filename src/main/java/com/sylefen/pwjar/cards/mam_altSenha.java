/*
 * Presents a three-field password form for the current password, the new password and the
 * confirmation. On OK it stores all three fields and calls the alteraSenha script function, and
 * back navigation returns through the goMenuCard script function.
 */
package com.sylefen.pwjar.cards;

import com.sylefen.pwjar.fragments.FragmentMultType;
import com.renmevik.wmlsjava.WMLBrowser;

import java.util.ArrayList;

public class mam_altSenha extends FragmentMultType {
	
	public void okClick(){
		setInputVal(1);
		setInputVal(2);
		setInputVal(3);
		
		WMLBrowser.go("$(P)mam.wmlsc#alteraSenha()");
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
		// The three variables are emptied before the fields are bound to them, so each opening of
		// the screen starts with blank entries instead of a previous attempt's values.
		WMLBrowser.setVar("vSenAtual","");
		WMLBrowser.setVar("vSenNova","");
		WMLBrowser.setVar("vConfirmacao","");

		WMLBrowser.setVar("VWBACK","$(P)mam.wmlsc#goMenuCard()");
		setTitleText(WMLBrowser.substVar("$(WTITLE)","var"));

		enableOkButton();

		setLabelText(1,WMLBrowser.substVar("\n			 $(vMsgSenhaAtual): ","var"));
		setEditTextAttribs(1,"vSenAtual","","6N","password","right","","",".","","","","","");
		setLabelText(2,WMLBrowser.substVar("\n			 $(vMsgSenhaNova): ","var"));
		setEditTextAttribs(2,"vSenNova","","6N","password","right","","",".","","","","","");
		setLabelText(3,WMLBrowser.substVar("\n			 $(vMsgConfirma): ","var"));
		setEditTextAttribs(3,"vConfirmacao","","6N","password","right","","",".","","","","","");

		

	}
}
