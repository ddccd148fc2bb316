/*
 * Asks for a security code in field 1, bound to vCode. fillTitle empties vCode so each prompt
 * starts blank, and the WML format NNNN asks for exactly four digits. OK hands over to
 * valSecurityCode in validateCard.wsc; cancel goes to the URL held in PUCANCEL.
 */
package com.sylefen.pwjar.cards;

import com.sylefen.pwjar.fragments.FragmentInput;
import com.renmevik.wmlsjava.WMLBrowser;

public class card_enterSecurityCode extends FragmentInput {

	public void okClick() {
		setInputVal(1);
		WMLBrowser.go("$(P)validateCard.wsc#valSecurityCode()");
		((MainActivity)getActivity()).endFragment();
	}

	public void cancelClick() {
		WMLBrowser.go("@$(PUCANCEL)");
		((MainActivity)getActivity()).endFragment();
	}

	public void fillTitle() {
        WMLBrowser.setVar("vCode", "");
        setTitleText(WMLBrowser.substVar("$(vSaleTitle1)\nCODIGO DE SEGURIDAD", "var"));
        enableOkButton();
        enableCancelButton();
        setLabelText(1, "\n            ");
        setEditTextAttribs(1, "vCode", "", "NNNN", "text", "left", "", "", "_", "", "", "", "", "");
    }
}
