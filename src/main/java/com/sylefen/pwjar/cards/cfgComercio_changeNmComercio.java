/*
 * Edits the NOMBRE COMERCIO value. Field 1 (vNmComercio, format 25m, up to 25 characters of any
 * kind, left aligned) is prefilled from WANmComercio, and OK hands both names to setValor in
 * cfgComercio.wsc.
 */
package com.sylefen.pwjar.cards;

import com.sylefen.pwjar.fragments.FragmentInput;
import com.renmevik.wmlsjava.WMLBrowser;

public class cfgComercio_changeNmComercio extends FragmentInput {

	public void okClick() {
		setInputVal(1);
		WMLBrowser.go("$(P)cfgComercio.wsc#setValor('vNmComercio', 'WANmComercio')");
		((MainActivity)getActivity()).endFragment();
	}

	public void fillTitle() {
        setTitleText(WMLBrowser.substVar("CONFIGURACION COMERCIO\nNOMBRE COMERCIO", "var"));
        enableOkButton();
        setLabelText(1, "");
        setEditTextAttribs(1, "vNmComercio", "$(WANmComercio)", "25m", "", "left", "", "", ".", "", "", "", "", "");
    }
}
