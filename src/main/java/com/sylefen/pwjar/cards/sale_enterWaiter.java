/*
 * Input card for the waiter number. It clears vNumWaiter on display. OK stores the field and runs
 * valEnterWaiter, and cancel follows the PUCANCEL URL.
 */
package com.sylefen.pwjar.cards;

import com.sylefen.pwjar.fragments.FragmentInput;
import com.renmevik.wmlsjava.WMLBrowser;

public class sale_enterWaiter extends FragmentInput {
    @Override
    public void okClick() {
        setInputVal(1);
        WMLBrowser.go("$(P)sale.wsc#valEnterWaiter()");
        ((MainActivity)getActivity()).endFragment();
    }

    @Override
    public void cancelClick() {
        WMLBrowser.go("@$(PUCANCEL)");
        ((MainActivity)getActivity()).endFragment();
    }

    @Override
    public void fillTitle() {
        WMLBrowser.setVar("vNumWaiter", "");
        setTitleText(WMLBrowser.substVar("Numero Mozo", "var"));
        enableOkButton();
        enableCancelButton();
        // The WML mask NN accepts two numeric characters.
        setEditTextAttribs(1, "vNumWaiter", "", "NN", "text", "", "", "", "", "", "", "false", "", "");
    }
}
