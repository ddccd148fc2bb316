/*
 * Input card for the lote number. Field 1 is bound to vLote, prefilled from WALote and given the
 * format string 3N. OK stores the field and calls cfgParamEsp.wsc#setValor with vLote and WALote,
 * while cancel goes to the PUCANCEL target.
 */
package com.sylefen.pwjar.cards;

import com.sylefen.pwjar.fragments.FragmentInput;
import com.renmevik.wmlsjava.WMLBrowser;

public class cfgParamEsp_changeLote extends FragmentInput {
    @Override
    public void fillTitle() {
        setTitleText(WMLBrowser.substVar("PARAMETROS ESPECIALES\nNUMERO LOTE","var"));
        enableOkButton();
        enableCancelButton();
        setLabelText(1, "");
        setEditTextAttribs(1, "vLote", "$(WALote)", "3N", "", "right", "", "", ".", "", "", "false", "", "");
    }

    @Override
    public void okClick() {
        // No return card is passed to setValor here, unlike the cfgHost cards, and fillTitle sets
        // no VWBACK.
        setInputVal(1);
        WMLBrowser.go("$(P)cfgParamEsp.wsc#setValor('vLote', 'WALote')");
        ((MainActivity)getActivity()).endFragment();
    }

    @Override
    public void cancelClick() {
        WMLBrowser.go("@$(PUCANCEL)");
        ((MainActivity)getActivity()).endFragment();
    }
}
