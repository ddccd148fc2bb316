/*
 * Asks for the batch number in one 3-digit field bound to vLote and prefilled from WALote. OK
 * stores the input, runs the goLote init script and closes the fragment.
 */
package com.sylefen.pwjar.cards;

import com.sylefen.pwjar.fragments.FragmentInput;
import com.renmevik.wmlsjava.WMLBrowser;

public class ini_lote extends FragmentInput {
    @Override
    public void okClick() {
        setInputVal(1);
        WMLBrowser.go("$(P)ini.wsc#goLote()");
        ((MainActivity) getActivity()).endFragment();
    }

    @Override
    public void fillTitle() {
        setTitleText(WMLBrowser.substVar("INICIALIZAR\nLOTE", "var"));
        enableOkButton();
        setLabelText(1, "");
        // Unlike the merchant card, the initial value is read from WALote with getVar when the
        // title is filled.
        setEditTextAttribs(1, "vLote", WMLBrowser.getVar("WALote"), "3N", "", "right", "", "", ".", "", "", "", "", "");
    }


}
