/*
 * Input card for the currency symbol: field 1 is declared with vSimMoneda, starts from
 * $(WASimMoneda) with format "3A", and okClick passes it to setValor with WASimMoneda, with no
 * check, before closing.
 */
package com.sylefen.pwjar.cards;

import com.sylefen.pwjar.fragments.FragmentInput;
import com.renmevik.wmlsjava.WMLBrowser;

public class cfgComercio_changeSimMoneda extends FragmentInput {
    @Override
    public void okClick() {
        setInputVal(1);
        // The entry is handed straight to setValor with no validation step, unlike the tip card.
        WMLBrowser.go("$(P)cfgComercio.wsc#setValor('vSimMoneda', 'WASimMoneda')");
        ((MainActivity)getActivity()).endFragment();
    }

    @Override
    public void fillTitle() {
        setTitleText(WMLBrowser.substVar("CONFIGURACION COMERCIO\nSIMBOLO MONEDA","var"));
        enableOkButton();
        setLabelText(1, "");
        setEditTextAttribs(1,"vSimMoneda","$(WASimMoneda)","3A", "","right","","", ".", "","","","true","");
    }
}
