/*
 * Edits the telecarga DNS2 address in a single input field. On OK it calls the connection script's
 * setValorDial, which is told to return to the telecarga menu.
 */
package com.sylefen.pwjar.cards;

import com.sylefen.pwjar.fragments.FragmentInput;
import com.renmevik.wmlsjava.WMLBrowser;

public class cfgConDial_changeDNS2Telecarga extends FragmentInput {
    @Override
    public void okClick() {
        // The input is stored before the navigation call, and the fragment is ended last.
        setInputVal(1);
        WMLBrowser.go("$(P)cfgConexion.wsc#setValorDial('vDNS2Telecarga', 'WADNS2Telecarga', 'menuCfgDialTelecarga')");
        ((MainActivity)getActivity()).endFragment();
    }
    
    @Override
    public void fillTitle() {
        WMLBrowser.setVar("VWBACK", "#menuCfgDialTelecarga");
        String title = WMLBrowser.substVar("DIAL UP TELECARGA\nDNS2", "var");
        setTitleText(title);
        enableOkButton();
        setLabelText(1, "");
        // The field binds to vDNS2Telecarga and is prefilled from $(WADNS2Telecarga), matching the
        // names in okClick. It uses the same dotted four-group format as DNS1.
        setEditTextAttribs(1, "vDNS2Telecarga","$(WADNS2Telecarga)", "NNN.NNN.NNN.NNN", "", "right", "", "", ".", "","", "true", "","");
    }
}
