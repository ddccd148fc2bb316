/*
 * Input card for NUMERO TRACE. Field 1 is bound to vSystemTraceNumber, prefilled from
 * WASystemTraceNumber with format 6N. OK stores the field and then calls cfgParamEsp.wsc#setValor
 * with both names, while cancel leads to the PUCANCEL target.
 */
package com.sylefen.pwjar.cards;

import com.sylefen.pwjar.fragments.FragmentInput;
import com.renmevik.wmlsjava.WMLBrowser;

public class cfgParamEsp_changeTrace extends FragmentInput {
    @Override
    public void fillTitle() {
        setTitleText(WMLBrowser.substVar("PARAMETROS ESPECIALES\nNUMERO TRACE","var"));
        enableOkButton();
        enableCancelButton();
        setLabelText(1, "");
        setEditTextAttribs(1, "vSystemTraceNumber", "$(WASystemTraceNumber)", "6N", "", "right", "", "", ".", "", "", "false", "", "");
    }

    @Override
    public void okClick() {
        // Storing field 1 first follows the order every input card here uses: setInputVal, then
        // go, then endFragment.
        setInputVal(1);
        WMLBrowser.go("$(P)cfgParamEsp.wsc#setValor('vSystemTraceNumber', 'WASystemTraceNumber')");
        ((MainActivity)getActivity()).endFragment();
    }

    @Override
    public void cancelClick() {
        WMLBrowser.go("@$(PUCANCEL)");
        ((MainActivity)getActivity()).endFragment();
    }
}
