/*
 * Edits the value shown under CIUDAD COMERCIO. Field 1 (vCidComercio, WML format 13m, up to 13
 * characters of any kind) is prefilled from WACidComercio, and OK passes both names to setValor in
 * cfgComercio.wsc.
 */
package com.sylefen.pwjar.cards;

import com.sylefen.pwjar.fragments.FragmentInput;
import com.renmevik.wmlsjava.WMLBrowser;

public class cfgComercio_changeCidComercio extends FragmentInput {

	public void okClick() {
		setInputVal(1);
		WMLBrowser.go("$(P)cfgComercio.wsc#setValor('vCidComercio', 'WACidComercio')");
		((MainActivity)getActivity()).endFragment();
	}

	public void fillTitle() {
        setTitleText(WMLBrowser.substVar("CONFIGURACION COMERCIO\nCIUDAD COMERCIO", "var"));
        enableOkButton();
        setLabelText(1, "");
        setEditTextAttribs(1, "vCidComercio", "$(WACidComercio)", "13m", "", "left", "", "", ".", "", "", "", "", "");
    }
}
