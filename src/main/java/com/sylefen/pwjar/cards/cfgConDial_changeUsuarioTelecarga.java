/*
 * Edits the telecarga user name in a single input field. On OK it calls setValorDial, which is
 * told to return to the telecarga menu, the same card as the back target.
 */
package com.sylefen.pwjar.cards;

import com.sylefen.pwjar.fragments.FragmentInput;
import com.renmevik.wmlsjava.WMLBrowser;

public class cfgConDial_changeUsuarioTelecarga extends FragmentInput {
    @Override
    public void okClick() {
        // Field 1 is stored before the script is invoked, and the fragment closes last.
        setInputVal(1);
        WMLBrowser.go("$(P)cfgConexion.wsc#setValorDial('vUsuarioTelecarga', 'WAUsuarioTelecarga', 'menuCfgDialTelecarga')");
        ((MainActivity)getActivity()).endFragment();
    }
    
    @Override
    public void fillTitle() {
        WMLBrowser.setVar("VWBACK", "#menuCfgDialTelecarga");
        String title = WMLBrowser.substVar("DIAL UP TELECARGA\nUSUARIO", "var");
        setTitleText(title);
        enableOkButton();
        setLabelText(1, "");
        // The field binds to vUsuarioTelecarga and is prefilled from $(WAUsuarioTelecarga),
        // matching okClick. It uses the same 40m format and length argument as the password field.
        setEditTextAttribs(1, "vUsuarioTelecarga","$(WAUsuarioTelecarga)", "40m", "", "right", "", "15", ".", "","", "true", "","");
    }
}
