/*
 * Input screen for the card number, bound to vTarjeta. OK stores field 1, points input_var at
 * "$vTarjeta" and queues the validateCard entry script, while cancel goes to PUCANCEL; both then
 * end the fragment. Unlike the other input screens, fillTitle does not clear its variable first.
 */
package com.sylefen.pwjar.cards;

import com.sylefen.pwjar.fragments.FragmentInput;
import com.renmevik.wmlsjava.WMLBrowser;

public class card_enterCard extends FragmentInput {
    @Override
    public void okClick() {
        setInputVal(1);
        WMLBrowser.setVar("input_var", "$vTarjeta");
        WMLBrowser.go("$(P)validateCard.wsc#goEnterCard()");
        ((MainActivity) getActivity()).endFragment();
    }

    @Override
    public void cancelClick() {
        WMLBrowser.go("@$(PUCANCEL)");
        ((MainActivity) getActivity()).endFragment();
    }

    @Override
    public void fillTitle() {
        setTitleText(WMLBrowser.substVar("\nNUMERO. TARJETA", "var"));
        enableOkButton();
        enableCancelButton();
        setLabelText(1, "\n            ");
        setEditTextAttribs(1,"vTarjeta","","16N","text","right","","",".","","","false", "", "");
    }
}
