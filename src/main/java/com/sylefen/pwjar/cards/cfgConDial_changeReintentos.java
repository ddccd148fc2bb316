/*
 * Edits the dial retry count in a single input field. On OK it calls setValorDial with
 * menuDialParamEsp as the card to return to, which is also the back target.
 */
package com.sylefen.pwjar.cards;

import com.sylefen.pwjar.fragments.FragmentInput;
import com.renmevik.wmlsjava.WMLBrowser;

public class cfgConDial_changeReintentos extends FragmentInput {
    @Override
    public void okClick() {
        // Field 1 is stored before navigation is requested, and the fragment ends last.
        setInputVal(1);
        WMLBrowser.go("$(P)cfgConexion.wsc#setValorDial('vReintentosDial', 'WAReintentosDial', 'menuDialParamEsp')");
        ((MainActivity)getActivity()).endFragment();
    }
    
    @Override
    public void fillTitle() {
        WMLBrowser.setVar("VWBACK", "#menuDialParamEsp");
        String title = WMLBrowser.substVar("PARAMETROS ESPECIALES\nREINTENTOS", "var");
        setTitleText(title);
        enableOkButton();
        setLabelText(1, "");
        // The field is bound to vReintentosDial and starts from $(WAReintentosDial), the pair used
        // in okClick. The format string is 1N, and unlike the phone fields no "." or "true"
        // arguments are passed.
        setEditTextAttribs(1, "vReintentosDial","$(WAReintentosDial)", "1N", "", "right", "", "", "", "","", "", "", "");
    }
}
