/*
 * Single-field input screen for vSenhaAdm, which starts with $(WASenhaAdm) as its text. fillTitle
 * binds field 1 and enables OK. okClick commits field 1 with setInputVal, passes the
 * vSenhaAdm/WASenhaAdm pair to setValor in cfgterm.wsc, and then closes the fragment.
 */
package com.sylefen.pwjar.cards;

import com.sylefen.pwjar.fragments.FragmentInput;
import com.renmevik.wmlsjava.WMLBrowser;

public class cfgterm_changeClaveSist extends FragmentInput {

    @Override
    public void okClick() {
        this.setInputVal(1);
        WMLBrowser.go("$(P)cfgterm.wsc#setValor('vSenhaAdm', 'WASenhaAdm')");
        ((MainActivity)this.getActivity()).endFragment();
    }


    @Override
    public void fillTitle() {
        this.setTitleText(WMLBrowser.substVar("CONFIGURACION TERMINAL\nCLAVE SISTEM", "var"));
        this.enableOkButton();

        this.setLabelText(1, "");
        this.setEditTextAttribs(1, "vSenhaAdm", "$(WASenhaAdm)", "6N", "", "right", "", "", ".", "", "", "false", "true", "");
    }
}
