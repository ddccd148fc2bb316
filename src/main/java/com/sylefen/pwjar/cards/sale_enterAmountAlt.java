/*
 * Plainer variant of the amount card. The title and MONTO label come from script variables and the
 * field writes vAmountp. OK always goes to amount validation, with no initialisation check and no
 * text watcher.
 */
package com.sylefen.pwjar.cards;

import com.sylefen.pwjar.fragments.FragmentInput;
import com.renmevik.wmlsjava.WMLBrowser;

public class sale_enterAmountAlt extends FragmentInput {


    public void okClick() {
        setInputVal(1);
        WMLBrowser.go("$(P)sale.wsc#valEnterAmount()");
        ((MainActivity) getActivity()).endFragment();
    }

    public void cancelClick() {
        WMLBrowser.go("@$(PUCANCEL)");
        ((MainActivity) getActivity()).endFragment();
    }

    public void fillTitle() {
        // vAmount is emptied on each entry, while the edit field itself is bound to vAmountp.
        WMLBrowser.setVar("vAmount", "");
        setTitleText( WMLBrowser.substVar( "$(vSaleTitle1)", "var" ) );
        setLabelText( 1, WMLBrowser.substVar( "\n\t\t\tMONTO:\n\t\t\t\n\t\t\t $(vCurrencySimbol) " , "var" ));
        setEditTextAttribs( 1, "vAmountp", "",WMLBrowser.getVar("formatoCampo"), "currency", "right", "", "12",  "", "", "", "false", ""  , "");
    }


}
