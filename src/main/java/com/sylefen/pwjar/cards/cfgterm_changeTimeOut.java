/*
 * Input screen for vPKIDL, prefilled from $(PKIDL). Unlike its siblings, this screen sends a pair
 * without the WA prefix, vPKIDL and PKIDL, to setValor in cfgterm.wsc. okClick commits field 1,
 * makes that call and closes the fragment.
 */
package com.sylefen.pwjar.cards;

import com.sylefen.pwjar.fragments.FragmentInput;
import com.renmevik.wmlsjava.WMLBrowser;

public class cfgterm_changeTimeOut extends FragmentInput {

    @Override
    public void okClick() {
        this.setInputVal(1);
        WMLBrowser.go("$(P)cfgterm.wsc#setValor('vPKIDL', 'PKIDL')");
        ((MainActivity)this.getActivity()).endFragment();
    }


    @Override
    public void fillTitle() {
        this.setTitleText(WMLBrowser.substVar("CONFIGURACION TERMINAL\nTIEMPO TERMINAL", "var"));
        this.enableOkButton();

        this.setLabelText(1, "");
        this.setEditTextAttribs(1, "vPKIDL", "$(PKIDL)", "2N", "", "right", "", "", ".", "", "", "false", "", "");
    }
}
