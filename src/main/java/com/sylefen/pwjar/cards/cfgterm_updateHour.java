package com.sylefen.pwjar.cards;

import com.sylefen.pwjar.fragments.FragmentInput;
import com.renmevik.wmlsjava.WMLBrowser;

public class cfgterm_updateHour extends FragmentInput {

    @Override
    public void fillTitle() {
        String aux;
        // Same layout as the date card, but the field is vHour and the OK jump targets
        // updateHour().
        aux = WMLBrowser.substVar("\nHORA HH:MM:SS", "var");
        setTitleText(aux);

        enableOkButton();

        setLabelText(1, "\n\t\t\tHORA= ");
        setEditTextAttribs(1, "vHour", "", "NN:NN:NN","text", "left", "", "", "", "", "", "false", "", "");
    }

    @Override
    public void okClick()    {
        // Field 1 is committed first, then control passes to cfgterm.wsc#updateHour() and the
        // fragment ends.
        setInputVal(1);
        WMLBrowser.go("$(P)cfgterm.wsc#updateHour()");
        ((MainActivity)getActivity()).endFragment();
    }
}
