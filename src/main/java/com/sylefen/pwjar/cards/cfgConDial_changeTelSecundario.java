/*
 * Edits the secondary dial-up phone number in a single input field. On OK it calls setValorDial,
 * which is told to return to menuCfgDial, the same card as the back target.
 */
package com.sylefen.pwjar.cards;

import com.sylefen.pwjar.fragments.FragmentInput;
import com.renmevik.wmlsjava.WMLBrowser;

public class cfgConDial_changeTelSecundario extends FragmentInput {
    @Override
    public void okClick() {
        // Field 1 is stored before the script is invoked, and the fragment closes last.
        setInputVal(1);
        WMLBrowser.go("$(P)cfgConexion.wsc#setValorDial('vTelSecundario', 'WATelSecundario', 'menuCfgDial')");
        ((MainActivity)getActivity()).endFragment();
    }
    
    @Override
    public void fillTitle() {
        WMLBrowser.setVar("VWBACK", "#menuCfgDial");
        String title = WMLBrowser.substVar("CONFIGURACION DIAL UP\nTELEFONO SECUNDARIO", "var");
        setTitleText(title);
        enableOkButton();
        setLabelText(1, "");
        // The field binds to vTelSecundario and is prefilled from $(WATelSecundario), matching
        // okClick. It uses the same 9N format as the primary number.
        setEditTextAttribs(1, "vTelSecundario","$(WATelSecundario)", "9N", "", "right", "", "", ".", "","", "true", "","");
    }
}
