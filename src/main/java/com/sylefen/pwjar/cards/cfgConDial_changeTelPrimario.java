/*
 * Edits the primary dial-up phone number in a single input field. On OK it calls setValorDial,
 * which is told to return to menuCfgDial, the same card as the back target.
 */
package com.sylefen.pwjar.cards;

import com.sylefen.pwjar.fragments.FragmentInput;
import com.renmevik.wmlsjava.WMLBrowser;

public class cfgConDial_changeTelPrimario extends FragmentInput {
    @Override
    public void okClick() {
        // Field 1 is stored before the script is invoked, and the fragment closes last.
        setInputVal(1);
        WMLBrowser.go("$(P)cfgConexion.wsc#setValorDial('vTelPrimario', 'WATelPrimario', 'menuCfgDial')");
        ((MainActivity)getActivity()).endFragment();
    }
    
    @Override
    public void fillTitle() {
        WMLBrowser.setVar("VWBACK", "#menuCfgDial");
        String title = WMLBrowser.substVar("CONFIGURACION DIAL UP\nTELEFONO PRIMARIO", "var");
        setTitleText(title);
        enableOkButton();
        setLabelText(1, "");
        // The field binds to vTelPrimario and is prefilled from $(WATelPrimario), matching
        // okClick. The format string is 9N, the same one the secondary number uses.
        setEditTextAttribs(1, "vTelPrimario","$(WATelPrimario)", "9N", "", "right", "", "", ".", "","", "true", "","");
    }
}
