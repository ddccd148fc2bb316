package com.sylefen.pwjar.cards;

import com.sylefen.pwjar.fragments.FragmentInput;
import com.renmevik.wmlsjava.WMLBrowser;

/**
 * Input card for a tip amount. The label shows vCurrencySimbol, OK runs valEnterTipAmount in
 * tipOff.wsc, and cancel follows PUCANCEL.
 */
public class tipOff_enterTipAmount extends FragmentInput {

    @Override
    public void okClick() {
        setInputVal(1);
        WMLBrowser.go("$(P)tipOff.wsc#valEnterTipAmount()");
        ((MainActivity)getActivity()).endFragment();
    }

    @Override
    public void cancelClick() {
        WMLBrowser.go("@$(PUCANCEL)");
        ((MainActivity)getActivity()).endFragment();
    }

    @Override
    public void fillTitle() {
        setTitleText("INGRESO PROPINA");
        enableOkButton();
        enableCancelButton();
        setLabelText(1, WMLBrowser.substVar("\n\t\t\tIMPORTE PROP.:\n\t\t\t\n\t\t\t $(vCurrencySimbol) ", "var"));
        // The field mask is read from formatoCampo at run time instead of being written in the
        // code.
        setEditTextAttribs(1, "vTipAmountp", "", WMLBrowser.getVar("formatoCampo"), "currency", "right", "", "12", "", "", "", "false", "", "");
    }
}
