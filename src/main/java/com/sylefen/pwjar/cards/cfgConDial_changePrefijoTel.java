/*
 * Edits the dial-up phone prefix in a single input field. On OK it calls setValorDial with
 * menuCfgDial as the card to return to, the same card VWBACK points at.
 */
package com.sylefen.pwjar.cards;

import com.sylefen.pwjar.fragments.FragmentInput;
import com.renmevik.wmlsjava.WMLBrowser;

public class cfgConDial_changePrefijoTel extends FragmentInput {
    @Override
    public void okClick() {
        // Field 1 is stored first, then navigation is requested, and the fragment closes last.
        setInputVal(1);
        WMLBrowser.go("$(P)cfgConexion.wsc#setValorDial('vPrefijoTel', 'WAPrefijoTel', 'menuCfgDial')");
        ((MainActivity)getActivity()).endFragment();
    }
    
    @Override
    public void fillTitle() {
        WMLBrowser.setVar("VWBACK", "#menuCfgDial");
        String title = WMLBrowser.substVar("CONFIGURACION DIAL UP\nPREFIJO TELEFONO", "var");
        setTitleText(title);
        enableOkButton();
        setLabelText(1, "");
        // The field is bound to vPrefijoTel and starts from $(WAPrefijoTel), the pair that okClick
        // hands to setValorDial. The format string is 8N.
        setEditTextAttribs(1, "vPrefijoTel","$(WAPrefijoTel)", "8N", "", "right", "", "", ".", "","", "true", "","");
    }
}
