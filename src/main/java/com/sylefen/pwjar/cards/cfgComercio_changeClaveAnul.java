/*
 * Edits the CLAVE ANULACION value. Field 1 (vClaveAnulac, format 6N for up to six digits, right
 * aligned) is prefilled from WAClaveAnulac, and OK hands both names to setValor in
 * cfgComercio.wsc.
 */
package com.sylefen.pwjar.cards;

import com.sylefen.pwjar.fragments.FragmentInput;
import com.renmevik.wmlsjava.WMLBrowser;

public class cfgComercio_changeClaveAnul extends FragmentInput {

	public void okClick() {
		setInputVal(1);
		WMLBrowser.go("$(P)cfgComercio.wsc#setValor('vClaveAnulac', 'WAClaveAnulac')");
		((MainActivity)getActivity()).endFragment();
	}

	public void fillTitle() {
        setTitleText(WMLBrowser.substVar("CONFIGURACION COMERCIO\nCLAVE ANULACION", "var"));
        enableOkButton();
        setLabelText(1, "");
        setEditTextAttribs(1, "vClaveAnulac", "$(WAClaveAnulac)", "6N", "", "right", "", "", ".", "", "", "", "true", "");
    }
}
