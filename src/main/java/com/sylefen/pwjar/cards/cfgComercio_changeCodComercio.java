/*
 * Edits the CARD ACC ID value. Field 1 (vComercio, format 9N for up to nine digits, right aligned)
 * is prefilled from WAComercio, and OK hands both names to setValor in cfgComercio.wsc.
 */
package com.sylefen.pwjar.cards;

import com.sylefen.pwjar.fragments.FragmentInput;
import com.renmevik.wmlsjava.WMLBrowser;

public class cfgComercio_changeCodComercio extends FragmentInput {

	public void okClick() {
		setInputVal(1);
		WMLBrowser.go("$(P)cfgComercio.wsc#setValor('vComercio', 'WAComercio')");
		((MainActivity)getActivity()).endFragment();
	}

	public void fillTitle() {
        setTitleText(WMLBrowser.substVar("CONFIGURACION COMERCIO\nCARD ACC ID", "var"));
        enableOkButton();
        setLabelText(1, "");
        setEditTextAttribs(1, "vComercio", "$(WAComercio)", "9N", "", "right", "", "", ".", "", "", "", "true", "");
    }
}
