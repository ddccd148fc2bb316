/*
 * Input card for a unique ID bound to vUniqueID. fillTitle sets VWBACK to the enterAuthOption
 * card. On OK, validateInput chooses between going on to goEnterCurrency and loading the
 * enterUniqueID card again.
 */
package com.sylefen.pwjar.cards;

import com.sylefen.pwjar.fragments.FragmentInput;
import com.renmevik.wmlsjava.WMLBrowser;

public class sale_enterUniqueID extends FragmentInput {
    @Override
    public void okClick() {
        setInputVal(1);
        // The 6 matches the six positions of the NNNNNN mask set in fillTitle. On failure this
        // same card is loaded again.
        if(validateInput("vUniqueID", 6))
            WMLBrowser.go("$(P)sale.wsc#goEnterCurrency()");
        else
            WMLBrowser.go("$(P)sale.wml#enterUniqueID");
        ((MainActivity)getActivity()).endFragment();
    }

    @Override
    public void cancelClick() {
        WMLBrowser.go("@$(PUCANCEL)");
        ((MainActivity)getActivity()).endFragment();
    }

    @Override
    public void fillTitle() {
        WMLBrowser.setVar("VWBACK", "$(P)sale.wml#enterAuthOption");
        setTitleText(WMLBrowser.substVar("ID. UNICO: ", "var"));
        enableOkButton();
        enableCancelButton();
        setEditTextAttribs(1, "vUniqueID", "", "NNNNNN", "text", "left", "", "", ".", "", "", "false", "true", "");
    }
}
