/*
 * Two-field form for a name (vNome) and a value (vValor). OK jumps to $(vGO), which dsv_mvrs sets
 * to setVar(1) or setVar(0) before opening this card.
 */
package com.sylefen.pwjar.cards;

import com.sylefen.pwjar.fragments.FragmentInput;
import com.renmevik.wmlsjava.WMLBrowser;

public class dsv_senv extends FragmentInput {

    @Override
    public void fillTitle() {
        setTitleText(" ");

        enableOkButton();

        setLabelText(1, "\n        NOME:");
        setEditTextAttribs(1, "vNome", "", "*M","", "right", "", "", ".", "", "", "true", "", "");
        setLabelText(2, "\n        VALOR:");
        setEditTextAttribs(2, "vValor", "", "*M","", "right", "", "", ".", "", "", "true", "", "");
    }

    @Override
    public void okClick() {
        // Both fields are committed before the jump so the target script sees name and value
        // together.
        setInputVal(1);
        setInputVal(2);
        WMLBrowser.go("$(vGO)");
        ((MainActivity)getActivity()).endFragment();
    }
}
