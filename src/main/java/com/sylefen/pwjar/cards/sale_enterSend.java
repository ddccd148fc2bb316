/*
 * Instalment-count card for the cash-back part. The value goes to vCashNumShare, input_var is set
 * to "$vCashNumShare", and valEnterCashBackNumShare validates it. It follows sale_enterNumShare
 * but uses the sale title and sets no hint.
 */
package com.sylefen.pwjar.cards;

import com.sylefen.pwjar.fragments.FragmentInput;
import com.renmevik.wmlsjava.WMLBrowser;

public class sale_enterSend extends FragmentInput {

    public void okClick() {
        setInputVal(1);
        WMLBrowser.setVar("input_var", "$vCashNumShare");
        WMLBrowser.go("$(P)sale.wsc#valEnterCashBackNumShare()");
        ((MainActivity) getActivity()).endFragment();
    }

    public void cancelClick() {
        WMLBrowser.go("@$(PUCANCEL)");
        ((MainActivity) getActivity()).endFragment();
    }

    public void fillTitle() {
        WMLBrowser.setVar("vCashNumShare", "");
        setTitleText(WMLBrowser.substVar("$(vSaleTitle1)", "var"));
        enableOkButton();
        enableCancelButton();
        setLabelText(1, "\n\t\t\tCUOTAS:");
        setEditTextAttribs(1, "vCashNumShare", "", "NN", "text", "", "", "", "", "", "", "false", "", "");
    }

}
