/*
 * Input card for the foreign currency symbol. Field 1 is declared with vSimMonedaEx and starts
 * from $(WASimMonedaEx); okClick hands the entry to setValor with WASimMonedaEx and then closes
 * the fragment.
 */
package com.sylefen.pwjar.cards;

import com.sylefen.pwjar.fragments.FragmentInput;
import com.renmevik.wmlsjava.WMLBrowser;

public class cfgComercio_changeSimMonedaEx extends FragmentInput {
    @Override
    public void okClick() {
        setInputVal(1);
        // No validation runs before this call, so whatever field 1 holds is what setValor
        // receives.
        WMLBrowser.go("$(P)cfgComercio.wsc#setValor('vSimMonedaEx', 'WASimMonedaEx')");
        ((MainActivity)getActivity()).endFragment();
    }

    @Override
    public void fillTitle() {
        setTitleText(WMLBrowser.substVar("CONFIGURACION COMERCIO\nSIMBOLO MONEDA EXTRANJERA","var"));
        enableOkButton();
        setLabelText(1, "");
        setEditTextAttribs(1,"vSimMonedaEx","$(WASimMonedaEx)","3A", "","right","","", ".", "","","","true","");
    }
}
