/*
 * Input screen for vNumDigitos, prefilled from $(WANumDigitos). fillTitle binds field 1 and
 * enables OK. okClick commits field 1 with setInputVal, passes the vNumDigitos/WANumDigitos pair
 * to setValor in cfgterm.wsc, and closes the fragment.
 */
package com.sylefen.pwjar.cards;

import com.sylefen.pwjar.fragments.FragmentInput;
import com.renmevik.wmlsjava.WMLBrowser;

public class cfgterm_changeNumDigitos extends FragmentInput {

    @Override
    public void okClick() {
        this.setInputVal(1);
        WMLBrowser.go("$(P)cfgterm.wsc#setValor('vNumDigitos', 'WANumDigitos')");
        ((MainActivity)this.getActivity()).endFragment();
    }


    @Override
    public void fillTitle() {
        this.setTitleText(WMLBrowser.substVar("CONFIGURACION TERMINAL\nNUMERO DIGITOS", "var"));
        this.enableOkButton();

        this.setLabelText(1, "");
        this.setEditTextAttribs(1, "vNumDigitos", "$(WANumDigitos)", "1N", "", "right", "", "", ".", "", "", "false", "", "");
    }
}
