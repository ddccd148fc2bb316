/*
 * Asks for the reference in one 4-digit field bound to vReferencia. OK stores the input, runs the
 * goReferencia init script and closes the fragment.
 */
package com.sylefen.pwjar.cards;

import com.sylefen.pwjar.fragments.FragmentInput;
import com.renmevik.wmlsjava.WMLBrowser;

public class ini_referencia extends FragmentInput {
    @Override
    public void okClick() {
        setInputVal(1);
        WMLBrowser.go("$(P)ini.wsc#goReferencia()");
        ((MainActivity) getActivity()).endFragment();
    }

    @Override
    public void fillTitle() {
        setTitleText(WMLBrowser.substVar("INICIALIZAR\nREF", "var"));
        enableOkButton();
        setLabelText(1, "");
        // The initial value passed is the literal string "$WAReferencia", and the field is
        // right-aligned.
        setEditTextAttribs(1, "vReferencia", "$WAReferencia", "4N", "", "right", "", "", ".", "", "", "", "", "");
    }
}
