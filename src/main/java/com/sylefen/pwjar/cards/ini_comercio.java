/*
 * Asks for the merchant number in a single 12-digit field bound to vComercioIni. OK stores the
 * field through setInputVal, runs the goComercio init script and closes the fragment.
 */
package com.sylefen.pwjar.cards;

import com.sylefen.pwjar.fragments.FragmentInput;
import com.renmevik.wmlsjava.WMLBrowser;

public class ini_comercio extends FragmentInput {
    @Override
    public void okClick() {
        // The value is stored before go, so the script reads what was just entered.
        setInputVal(1);
        WMLBrowser.go("$(P)ini.wsc#goComercio()");
        ((MainActivity) getActivity()).endFragment();
    }
    @Override
    public void fillTitle() {
        setTitleText(WMLBrowser.substVar("INICIALIZAR\nINGRESE COMERCIO", "var"));
        enableOkButton();
        setLabelText(1, "");
        // The initial value passed is the literal string "$sWAComercio", and the field is
        // right-aligned.
        setEditTextAttribs(1, "vComercioIni", "$sWAComercio", "12N", "", "right", "", "", ".", "", "", "", "", "");
    }
}
