/*
 * Collects the cash-back amount into vAmountCashp under a RETIRO title and passes it to the
 * cash-back validation in the sale script; cancel goes to PUCANCEL.
 */
package com.sylefen.pwjar.cards;

import com.sylefen.pwjar.fragments.FragmentInput;
import com.renmevik.wmlsjava.WMLBrowser;

public class sale_enterAmountCash extends FragmentInput {

    public void okClick() {
        setInputVal(1);
        WMLBrowser.go("$(P)sale.wsc#valEnterCashBack()");
        ((MainActivity) getActivity()).endFragment();
    }

    public void cancelClick() {
        WMLBrowser.go("@$(PUCANCEL)");
        ((MainActivity) getActivity()).endFragment();
    }

    public void fillTitle() {
        // vAmountCash is cleared on entry, while the field writes vAmountCashp, a separate
        // variable.
        WMLBrowser.setVar("vAmountCash", "");
        setTitleText("RETIRO");
        // Unlike the other amount cards, the OK and cancel buttons are enabled explicitly here.
        enableOkButton();
        enableCancelButton();
        setLabelText( 1, WMLBrowser.substVar( "\n\t\t\tMONTO CASH:\n\t\t\t\n\t\t\t $(vCurrencySimbol) " , "var" ));
        setEditTextAttribs( 1, "vAmountCashp", "",WMLBrowser.getVar("formatoCampo"), "currency", "right", "", "12",  "", "", "", "false", ""  , "");
    }


}
