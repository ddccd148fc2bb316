/*
 * Edits the CODIGO MONEDA value. Field 1 (vCodMoneda, format 3N for up to three digits, right
 * aligned) is prefilled from WACodMoneda, and OK hands both names to setValor in cfgComercio.wsc.
 */
package com.sylefen.pwjar.cards;

import com.sylefen.pwjar.fragments.FragmentInput;
import com.renmevik.wmlsjava.WMLBrowser;

public class cfgComercio_changeCodMoneda extends FragmentInput {

	public void okClick() {
		setInputVal(1);
		WMLBrowser.go("$(P)cfgComercio.wsc#setValor('vCodMoneda', 'WACodMoneda')");
		((MainActivity)getActivity()).endFragment();
	}

	public void fillTitle() {
        setTitleText(WMLBrowser.substVar("CONFIGURACION COMERCIO\nCODIGO MONEDA", "var"));
        enableOkButton();
        setLabelText(1, "");
        setEditTextAttribs(1, "vCodMoneda", "$(WACodMoneda)", "3N", "", "right", "", "", ".", "", "", "", "true", "");
    }
}
