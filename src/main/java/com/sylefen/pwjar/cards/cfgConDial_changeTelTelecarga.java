/*
 * Edits the telecarga phone number in a single input field. On OK it calls setValorDial, which is
 * told to return to the telecarga menu, the same card as the back target.
 */
package com.sylefen.pwjar.cards;

import com.sylefen.pwjar.fragments.FragmentInput;
import com.renmevik.wmlsjava.WMLBrowser;

public class cfgConDial_changeTelTelecarga extends FragmentInput {
    @Override
    public void okClick() {
        // Field 1 is stored before the script is invoked, and the fragment closes last.
        setInputVal(1);
        WMLBrowser.go("$(P)cfgConexion.wsc#setValorDial('vTelTelecarga', 'WATelTelecarga', 'menuCfgDialTelecarga')");
        ((MainActivity)getActivity()).endFragment();
    }
    
    @Override
    public void fillTitle() {
        WMLBrowser.setVar("VWBACK", "#menuCfgDialTelecarga");
        String title = WMLBrowser.substVar("DIAL UP TELECARGA\nTELEFONO TELECARGA", "var");
        setTitleText(title);
        enableOkButton();
        setLabelText(1, "");
        // The field binds to vTelTelecarga and starts from $(WATelTelecarga), matching okClick.
        // The format string is 24M, and the seventh argument is 15.
        setEditTextAttribs(1, "vTelTelecarga","$(WATelTelecarga)", "24M", "", "right", "", "15", ".", "","", "true", "","");
    }
}
