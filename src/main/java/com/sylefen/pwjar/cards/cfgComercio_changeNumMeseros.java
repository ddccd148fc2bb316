/*
 * Edits the NUMERO MESEROS value. Field 1 (vNumMeseros, format 2N for up to two digits, right
 * aligned) is prefilled from WANumMeseros, and OK hands both names to setValor in cfgComercio.wsc.
 */
package com.sylefen.pwjar.cards;

import com.sylefen.pwjar.fragments.FragmentInput;
import com.renmevik.wmlsjava.WMLBrowser;

public class cfgComercio_changeNumMeseros extends FragmentInput {

	public void okClick() {
		setInputVal(1);
		WMLBrowser.go("$(P)cfgComercio.wsc#setValor('vNumMeseros', 'WANumMeseros')");
		((MainActivity)getActivity()).endFragment();
	}

	public void fillTitle() {
        setTitleText(WMLBrowser.substVar("CONFIGURACION COMERCIO\nNUMERO MESEROS", "var"));
        enableOkButton();
        setLabelText(1, "");
        setEditTextAttribs(1, "vNumMeseros", "$(WANumMeseros)", "2N", "", "right", "", "", ".", "", "", "", "", "");
    }
}
