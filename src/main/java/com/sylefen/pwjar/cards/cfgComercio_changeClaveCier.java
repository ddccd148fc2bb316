/*
 * Edits the CLAVE CIERRE value. Field 1 (vClaveCierre, format 6N for up to six digits, right
 * aligned) is prefilled from WAClaveCierre, and OK hands both names to setValor in
 * cfgComercio.wsc.
 */
package com.sylefen.pwjar.cards;

import com.sylefen.pwjar.fragments.FragmentInput;
import com.renmevik.wmlsjava.WMLBrowser;

public class cfgComercio_changeClaveCier extends FragmentInput {

	public void okClick() {
		setInputVal(1);
		WMLBrowser.go("$(P)cfgComercio.wsc#setValor('vClaveCierre', 'WAClaveCierre')");
		((MainActivity)getActivity()).endFragment();
	}

	public void fillTitle() {
        setTitleText(WMLBrowser.substVar("CONFIGURACION COMERCIO\nCLAVE CIERRE", "var"));
        enableOkButton();
        setLabelText(1, "");
        setEditTextAttribs(1, "vClaveCierre", "$(WAClaveCierre)", "6N", "", "right", "", "", ".", "", "", "", "true", "");
    }
}
