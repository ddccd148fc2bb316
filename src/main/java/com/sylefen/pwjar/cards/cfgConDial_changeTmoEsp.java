/*
 * Edits the special response wait time for dialing in a single input field. On OK it calls
 * setValorDial, which is told to return to menuDialParamEsp, the same card as the back target.
 */
package com.sylefen.pwjar.cards;

import com.sylefen.pwjar.fragments.FragmentInput;
import com.renmevik.wmlsjava.WMLBrowser;

public class cfgConDial_changeTmoEsp extends FragmentInput {
    @Override
    public void okClick() {
        // Field 1 is stored before navigation is requested, and the fragment ends last.
        setInputVal(1);
        WMLBrowser.go("$(P)cfgConexion.wsc#setValorDial('vTmoEspDial', 'WATmoEspDial', 'menuDialParamEsp')");
        ((MainActivity)getActivity()).endFragment();
    }
    
    @Override
    public void fillTitle() {
        WMLBrowser.setVar("VWBACK", "#menuDialParamEsp");
        String title = WMLBrowser.substVar("PARAMETROS ESPECIALES\nTIEMPO ESPECIALES RESPUESTA", "var");
        setTitleText(title);
        enableOkButton();
        setLabelText(1, "");
        // The field binds to vTmoEspDial and starts from $(WATmoEspDial), the pair used in
        // okClick. It uses the same 2N format as the connection timeout.
        setEditTextAttribs(1, "vTmoEspDial","$(WATmoEspDial)", "2N", "", "right", "", "", "", "","", "", "", "");
    }
}
