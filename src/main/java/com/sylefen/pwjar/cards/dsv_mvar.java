/*
 * Asks for one name in vNome and then calls dsv.wsc#getVar.
 */
package com.sylefen.pwjar.cards;

import com.sylefen.pwjar.fragments.FragmentInput;
import com.renmevik.wmlsjava.WMLBrowser;

public class dsv_mvar extends FragmentInput {

    @Override
    public void fillTitle() {
        String aux;
        // The Java escape "\\" becomes a single backslash in the shown title.
        aux = WMLBrowser.substVar("MOSTRAR VAR\\ENV", "var");
        setTitleText(aux);

        enableOkButton();

        setLabelText(1, "\n        NOME:");
        setEditTextAttribs(1, "vNome", "", "*M", "", "right", "", "", ".", "", "", "true", "", "");
    }

    @Override
    public void okClick() {
        // vNome is committed before getVar runs.
        setInputVal(1);
        WMLBrowser.go("$(P)dsv.wsc#getVar");
        ((MainActivity)getActivity()).endFragment();
    }
}
