/*
 * Edits the CUOTAS OTRAS MARCAS value. Field 1 (vCuotasOtrasMarcas, format 16N for up to sixteen
 * digits) is prefilled from WT01CuotasOtrasMarcas, and OK passes that pair of names to setValor in
 * cfgComercio.wsc.
 */
package com.sylefen.pwjar.cards;

import com.sylefen.pwjar.fragments.FragmentInput;
import com.renmevik.wmlsjava.WMLBrowser;

public class cfgComercio_changeCuoOMar extends FragmentInput {

	public void okClick() {
		setInputVal(1);
		WMLBrowser.go("$(P)cfgComercio.wsc#setValor('vCuotasOtrasMarcas', 'WT01CuotasOtrasMarcas')");
		((MainActivity)getActivity()).endFragment();
	}

	public void fillTitle() {
        setTitleText(WMLBrowser.substVar("CONFIGURACION COMERCIO\nCUOTAS OTRAS MARCAS", "var"));
        enableOkButton();
        setLabelText(1, "");
        setEditTextAttribs(1, "vCuotasOtrasMarcas", "$(WT01CuotasOtrasMarcas)", "16N", "", "right", "", "", ".", "", "", "", "true", "");
    }
}
