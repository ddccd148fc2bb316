/*
 * Input screen for vNumMaxTransTcc, prefilled from $(WANumMaxTransTcc). fillTitle binds field 1
 * and enables OK. okClick commits field 1 with setInputVal, sends the
 * vNumMaxTransTcc/WANumMaxTransTcc pair to setValor in cfgterm.wsc, and then closes the fragment.
 */
package com.sylefen.pwjar.cards;

import com.sylefen.pwjar.fragments.FragmentInput;
import com.renmevik.wmlsjava.WMLBrowser;

public class cfgterm_changeNumMaxTransTcc extends FragmentInput {

    @Override
    public void okClick() {
        this.setInputVal(1);
        WMLBrowser.go("$(P)cfgterm.wsc#setValor('vNumMaxTransTcc', 'WANumMaxTransTcc')");
        ((MainActivity)this.getActivity()).endFragment();
    }


    @Override
    public void fillTitle() {
        this.setTitleText(WMLBrowser.substVar("CONFIGURACION TERMINAL\nNUMERO MAXIMO TRANSACCIONES TCC", "var"));
        this.enableOkButton();

        this.setLabelText(1, "");
        this.setEditTextAttribs(1, "vNumMaxTransTcc", "$(WANumMaxTransTcc)", "3N", "", "right", "", "", ".", "", "", "false", "", "");
    }
}
