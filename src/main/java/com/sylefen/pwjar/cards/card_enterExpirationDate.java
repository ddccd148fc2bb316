/*
 * Input screen for an expiration date. fillTitle clears vExpiration and binds field 1 to it with
 * the "NN/NN" format, under a title from vSaleTitle1. OK stores the field and queues the
 * validateCard date check, cancel goes to PUCANCEL, and both then end the fragment.
 */
package com.sylefen.pwjar.cards;

import com.sylefen.pwjar.fragments.FragmentInput;
import com.renmevik.wmlsjava.WMLBrowser;

public class card_enterExpirationDate extends FragmentInput {

    @Override
    public void okClick() {
        setInputVal(1);
        WMLBrowser.go("$(P)validateCard.wsc#valExpirationDate()");
        ((MainActivity) getActivity()).endFragment();
    }

    @Override
    public void cancelClick() {
        WMLBrowser.go("@$(PUCANCEL)");
        ((MainActivity) getActivity()).endFragment();
    }

    @Override
    public void fillTitle() {
        WMLBrowser.setVar("vExpiration", "");
        setTitleText(WMLBrowser.substVar("$(vSaleTitle1)\nFECHA", "var"));
        enableOkButton();
        enableCancelButton();
        setLabelText(1,"\n            EXPIRACION ");
        setEditTextAttribs(1,"vExpiration","","NN/NN","text","left","","","","","","", "", "");
    }
}
