/*
 * Input screen for four card digits. fillTitle clears v4Digits and binds field 1 to it under a
 * title built from vSaleTitle1. OK stores the field with setInputVal(1) and queues the
 * validateCard check, cancel jumps to the PUCANCEL target, and both then end the fragment.
 */
package com.sylefen.pwjar.cards;

import com.sylefen.pwjar.fragments.FragmentInput;
import com.renmevik.wmlsjava.WMLBrowser;

public class card_enter4Digits extends FragmentInput {
    @Override
    public void okClick() {
        setInputVal(1);
        WMLBrowser.go("$(P)validateCard.wsc#valEnter4Digits()");
        ((MainActivity) getActivity()).endFragment();
    }

    @Override
    public void cancelClick() {
        WMLBrowser.go("@$(PUCANCEL)");
        ((MainActivity) getActivity()).endFragment();
    }

    @Override
    public void fillTitle() {
        // Cleared before display so an earlier entry does not reappear in the field.
        WMLBrowser.setVar("v4Digits", "");
        setTitleText(WMLBrowser.substVar("$(vSaleTitle1)\nULT.4 DGTS CTA:", "var"));
        enableOkButton();
        enableCancelButton();
        setLabelText(1,"\n            DIGITOS:  ");
        setEditTextAttribs(1,"v4Digits","","NNNN","text","left","","","","","","false", "true", "");
    }
}
