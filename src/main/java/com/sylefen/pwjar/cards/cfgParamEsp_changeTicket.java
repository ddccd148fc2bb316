/*
 * Same pattern as the lote card, for NUMERO TICKET. Field 1 uses vReferencia, prefilled from
 * WAReferencia with format 4N. OK hands both names to cfgParamEsp.wsc#setValor after storing the
 * field.
 */
package com.sylefen.pwjar.cards;

import com.sylefen.pwjar.fragments.FragmentInput;
import com.renmevik.wmlsjava.WMLBrowser;

public class cfgParamEsp_changeTicket extends FragmentInput {
    @Override
    public void fillTitle() {
        setTitleText(WMLBrowser.substVar("PARAMETROS ESPECIALES\nNUMERO TICKET","var"));
        enableOkButton();
        enableCancelButton();
        setLabelText(1, "");
        setEditTextAttribs(1, "vReferencia", "$(WAReferencia)", "4N", "", "right", "", "", ".", "", "", "false", "", "");
    }

    @Override
    public void okClick() {
        // OK and cancel both end the fragment after the navigation request, so the card does not
        // stay open after either choice.
        setInputVal(1);
        WMLBrowser.go("$(P)cfgParamEsp.wsc#setValor('vReferencia', 'WAReferencia')");
        ((MainActivity)getActivity()).endFragment();
    }

    @Override
    public void cancelClick() {
        WMLBrowser.go("@$(PUCANCEL)");
        ((MainActivity)getActivity()).endFragment();
    }
}
