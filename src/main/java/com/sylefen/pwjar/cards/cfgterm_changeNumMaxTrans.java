/*
 * Input screen for vNumMaxTrans, prefilled from $(WANumMaxTrans). fillTitle binds field 1 and
 * enables OK. okClick commits field 1 with setInputVal, sends the vNumMaxTrans/WANumMaxTrans pair
 * to setValor in cfgterm.wsc, and closes the fragment.
 */
package com.sylefen.pwjar.cards;

import com.sylefen.pwjar.fragments.FragmentInput;
import com.renmevik.wmlsjava.WMLBrowser;

public class cfgterm_changeNumMaxTrans extends FragmentInput {

    @Override
    public void okClick() {
        this.setInputVal(1);
        WMLBrowser.go("$(P)cfgterm.wsc#setValor('vNumMaxTrans', 'WANumMaxTrans')");
        ((MainActivity)this.getActivity()).endFragment();
    }

    @Override
    public void fillTitle() {
        this.setTitleText(WMLBrowser.substVar("CONFIGURACION TERMINAL\nNUMERO MAXIMO TRANS", "var"));
        this.enableOkButton();

        this.setLabelText(1, "");
        this.setEditTextAttribs(1, "vNumMaxTrans", "$(WANumMaxTrans)", "3N", "", "right", "", "", ".", "", "", "false", "", "");
    }
}
