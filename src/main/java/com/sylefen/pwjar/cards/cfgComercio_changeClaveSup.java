/*
 * Edits the CLAVE SUPERVISOR value. Field 1 (vClaveSupervisor, format 6N) is prefilled from
 * WT01ClaveSupervisor. OK calls setClaveSup in cfgComercio.wsc with no arguments, unlike the
 * setValor screens beside it.
 */
package com.sylefen.pwjar.cards;

import com.sylefen.pwjar.fragments.FragmentInput;
import com.renmevik.wmlsjava.WMLBrowser;

public class cfgComercio_changeClaveSup extends FragmentInput {

	public void okClick() {
		setInputVal(1);
		WMLBrowser.go("$(P)cfgComercio.wsc#setClaveSup");
		((MainActivity)getActivity()).endFragment();
	}

	public void fillTitle() {
        setTitleText(WMLBrowser.substVar("CONFIGURACION COMERCIO\nCLAVE SUPERVISOR", "var"));
        enableOkButton();
        setLabelText(1, "");
        setEditTextAttribs(1, "vClaveSupervisor", "$(WT01ClaveSupervisor)", "6N", "", "right", "", "", ".", "", "", "", "true", "");
    }
}
