/*
 * Edits the CLAVE INGRESO MANUAL value. Field 1 (vClaveIngMan, format 6N for up to six digits,
 * right aligned) is prefilled from WAClaveIngMan, and OK hands both names to setValor in
 * cfgComercio.wsc.
 */
package com.sylefen.pwjar.cards;

import com.sylefen.pwjar.fragments.FragmentInput;
import com.renmevik.wmlsjava.WMLBrowser;

public class cfgComercio_changeClaveManl extends FragmentInput {

	public void okClick() {
		setInputVal(1);
		WMLBrowser.go("$(P)cfgComercio.wsc#setValor('vClaveIngMan', 'WAClaveIngMan')");
		((MainActivity)getActivity()).endFragment();
	}

	public void fillTitle() {
        setTitleText(WMLBrowser.substVar("CONFIGURACION COMERCIO\nCLAVE INGRESO MANUAL", "var"));
        enableOkButton();
        setLabelText(1, "");
        setEditTextAttribs(1, "vClaveIngMan", "$(WAClaveIngMan)", "6N", "", "right", "", "", ".", "", "", "", "true", "");
    }
}
