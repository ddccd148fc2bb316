/*
 * First step of adding a commerce. Field 1 starts empty, bound to vComercio with format 9N and
 * left alignment, and OK hands off to cfgTBCom.wsc#validaAddComercio. VWBACK points to
 * menuCargaManual, and vComercio is the value the confirmation menu later shows.
 */
package com.sylefen.pwjar.cards;

import com.sylefen.pwjar.fragments.FragmentInput;
import com.renmevik.wmlsjava.WMLBrowser;

public class cfgTBCom_addComercio extends FragmentInput {
    @Override
    public void fillTitle() {
        WMLBrowser.setVar("VWBACK", "$(P)menuSist.wml#menuCargaManual");
        setTitleText(WMLBrowser.substVar("AGREGAR COMERCIO\nINGRESE COMERCIO","var"));
        enableOkButton();
        setLabelText(1, "");
        setEditTextAttribs(1, "vComercio", "", "9N", "", "left", "", "", ".", "", "", "", "", "");
    }

    @Override
    public void okClick() {
        setInputVal(1);
        WMLBrowser.go("$(P)cfgTBCom.wsc#validaAddComercio");
        ((MainActivity)getActivity()).endFragment();
    }
}
