/*
 * Shows a single date field (vDate) under a title run through substVar, and its OK button hands
 * the value to the cfgterm.wsc script: okClick commits the field, jumps to updateDate() and closes
 * this fragment.
 */
package com.sylefen.pwjar.cards;

import com.sylefen.pwjar.fragments.FragmentInput;
import com.renmevik.wmlsjava.WMLBrowser;

public class cfgterm_updateDate extends FragmentInput {

    @Override
    public void fillTitle() {
        String aux;
        aux = WMLBrowser.substVar("\nFECHA AA/MM/DD", "var");
        setTitleText(aux);

        enableOkButton();

        setLabelText(1, "\n\t\t\tFECHA= ");
        setEditTextAttribs(1, "vDate", "", "NN/NN/NN","text", "left", "", "", "", "", "","false", "", "");    }

    @Override
    public void okClick()    {
        // Field 1 is committed before the jump and before the fragment ends.
        setInputVal(1);
        WMLBrowser.go("$(P)cfgterm.wsc#updateDate()");
        ((MainActivity)getActivity()).endFragment();
    }
}
