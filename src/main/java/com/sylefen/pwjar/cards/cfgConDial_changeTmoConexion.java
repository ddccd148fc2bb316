/*
 * Edits the dial connection timeout in a single input field. On OK it calls setValorDial with
 * menuDialParamEsp as the card to return to, which is also the back target.
 */
package com.sylefen.pwjar.cards;

import com.sylefen.pwjar.fragments.FragmentInput;
import com.renmevik.wmlsjava.WMLBrowser;

public class cfgConDial_changeTmoConexion extends FragmentInput {
    @Override
    public void okClick() {
        // Field 1 is stored before navigation is requested, and the fragment ends last.
        setInputVal(1);
        WMLBrowser.go("$(P)cfgConexion.wsc#setValorDial('vTmoConexionDial', 'WATmoConexionDial', 'menuDialParamEsp')");
        ((MainActivity)getActivity()).endFragment();
    }
    
    @Override
    public void fillTitle() {
        WMLBrowser.setVar("VWBACK", "#menuDialParamEsp");
        String title = WMLBrowser.substVar("PARAMETROS ESPECIALES\nTIEMPO CONEXION", "var");
        setTitleText(title);
        enableOkButton();
        setLabelText(1, "");
        // The field binds to vTmoConexionDial and is prefilled from $(WATmoConexionDial), matching
        // okClick. The format string is 2N, with no "." or "true" arguments.
        setEditTextAttribs(1, "vTmoConexionDial","$(WATmoConexionDial)", "2N", "", "right", "", "", "", "", "", "", "", "");
    }
}
