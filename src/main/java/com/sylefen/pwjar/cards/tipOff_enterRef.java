/*
 * Input card for the reference number of the receipt that gets a tip. Up to four digits go into
 * vNumRef, OK runs buscaRecibo in tipOff.wsc, and cancel follows PUCANCEL.
 */
package com.sylefen.pwjar.cards;

import com.sylefen.pwjar.fragments.FragmentInput;
import com.renmevik.wmlsjava.WMLBrowser;

public class tipOff_enterRef extends FragmentInput {
    @Override
    public void okClick() {
        // setInputVal(1) runs before go, so field 1 is stored before buscaRecibo is reached.
        setInputVal(1);
        WMLBrowser.go("$(P)tipOff.wsc#buscaRecibo()");
        ((MainActivity)getActivity()).endFragment();
    }

    @Override
    public void cancelClick() {
        WMLBrowser.go("@$(PUCANCEL)");
        ((MainActivity)getActivity()).endFragment();
    }

    @Override
    public void fillTitle() {
        setTitleText("INGRESO PROPINA"+"\n"+"\n"+"NUMERO REF:");
        enableOkButton();
        enableCancelButton();
        setEditTextAttribs(1, "vNumRef", "", "4N", "text", "left", "", "", "_", "", "", "false", "false", "");
    }
}
