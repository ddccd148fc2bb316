/*
 * Prompts for a card number. fillTitle clears vKPAN and TYPECARDNUMBER and binds field 1 to vKPAN
 * with WML format 16N, which allows up to 16 digits. OK copies vKPAN into the PPPAN environment
 * entry and runs getCardCLS2 in validateCard.wsc; cancel goes to the URL held in PUCANCEL.
 */
package com.sylefen.pwjar.cards;

import com.sylefen.pwjar.fragments.FragmentInput;
import com.renmevik.wmlsjava.WMLBrowser;

public class card_enterPan extends FragmentInput {

	public void okClick() {
		// Field 1 is stored first so that the vKPAN read on the next line reflects it.
		setInputVal(1);
		WMLBrowser.setEnv("PPPAN", WMLBrowser.getVar("vKPAN"));
		WMLBrowser.go("$(P)validateCard.wsc#getCardCLS2");
		((MainActivity)getActivity()).endFragment();
	}

	public void cancelClick() {
		WMLBrowser.go("@$(PUCANCEL)");
		((MainActivity)getActivity()).endFragment();
	}

	public void fillTitle() {
        WMLBrowser.setVar("vKPAN", "");
        WMLBrowser.setVar("TYPECARDNUMBER", "");
        setTitleText("Ingrese el n\u00famero de la tarjeta");
        enableOkButton();
        enableCancelButton();
        setLabelText(1, "\n:");
        setEditTextAttribs(1, "vKPAN", "", "16N", "text", "center", "", "16", "", "", "", "", "", "");
    }
}
