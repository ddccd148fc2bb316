/*
 * Edits the telecarga phone prefix in one input field. On OK it calls setValorDial, which is told
 * to return to the telecarga menu, the same card as the back target.
 */
package com.sylefen.pwjar.cards;

import com.sylefen.pwjar.fragments.FragmentInput;
import com.renmevik.wmlsjava.WMLBrowser;

public class cfgConDial_changePrefijoTelTelecarga extends FragmentInput {
    @Override
    public void okClick() {
        // Field 1 is stored before the script is invoked, and the fragment closes last.
        setInputVal(1);
        WMLBrowser.go("$(P)cfgConexion.wsc#setValorDial('vPrefijoTelTelecarga', 'WAPrefijoTelTelecarga', 'menuCfgDialTelecarga')");
        ((MainActivity)getActivity()).endFragment();
    }
    
    @Override
    public void fillTitle() {
        WMLBrowser.setVar("VWBACK", "#menuCfgDialTelecarga");
        String title = WMLBrowser.substVar("DIAL UP TELECARGA\nPREFIJO TELEFONO", "var");
        setTitleText(title);
        enableOkButton();
        setLabelText(1, "");
        // The field binds to vPrefijoTelTelecarga and is prefilled from $(WAPrefijoTelTelecarga),
        // matching okClick. It uses format 10M, where the other telecarga prefix field uses 8N.
        setEditTextAttribs(1, "vPrefijoTelTelecarga","$(WAPrefijoTelTelecarga)", "10M", "", "right", "", "10", ".", "","", "true", "","");
    }
}
