/*
 * Same flow as the administrator password card, but for checkSupPass: a four-digit password field
 * bound to vClave, cleared on display and copied back before the check runs.
 */
package com.sylefen.pwjar.cards;

import com.sylefen.pwjar.fragments.FragmentInput;
import com.renmevik.wmlsjava.WMLBrowser;

public class menuSist_claveSup extends FragmentInput {
	@Override
	public void okClick() {
		setInputVal(1);
		WMLBrowser.go("$(P)sistema.wsc#checkSupPass");
		((MainActivity)getActivity()).endFragment();
	}

	@Override
	public void fillTitle() {
		WMLBrowser.setVar("vClave", "");
		setTitleText(WMLBrowser.substVar("$(vTitle)","var"));
		enableOkButton();
		setLabelText(1,WMLBrowser.substVar("\n"+
						"\t\t\t $(vLabel):\n"+
						"\t\t\t"
				,"var"));
		setEditTextAttribs(1,"vClave","","4N","password","center","","",".","","","false","true","");
	}
}
