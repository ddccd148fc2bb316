package com.sylefen.pwjar.cards;

import com.sylefen.pwjar.fragments.FragmentInput;
import com.renmevik.wmlsjava.WMLBrowser;

public class cfgComercio_changeCodMonedaEx extends FragmentInput {

	/**
	 * setValor gets vCodMonedaExt and WACodMonedaEx. The field is prefilled from WACodMonedaEx,
	 * so both names must stay paired.
	 */
	public void okClick() {
		setInputVal(1);
		WMLBrowser.go("$(P)cfgComercio.wsc#setValor('vCodMonedaExt', 'WACodMonedaEx')");
		((MainActivity)getActivity()).endFragment();
	}

	public void fillTitle() {
        setTitleText(WMLBrowser.substVar("CONFIGURACION COMERCIO\nCODIGO MONEDA EXTRANJERA", "var"));
        enableOkButton();
        setLabelText(1, "");
        setEditTextAttribs(1, "vCodMonedaExt", "$(WACodMonedaEx)", "3N", "", "right", "", "", ".", "", "", "", "true", "");
    }
}
