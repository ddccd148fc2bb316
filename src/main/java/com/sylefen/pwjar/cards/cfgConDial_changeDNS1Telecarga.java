/*
 * Edits the telecarga DNS1 address in a single input field. On OK it calls the connection script's
 * setValorDial, which is told to return to the telecarga menu.
 */
package com.sylefen.pwjar.cards;

import com.sylefen.pwjar.fragments.FragmentInput;
import com.renmevik.wmlsjava.WMLBrowser;

public class cfgConDial_changeDNS1Telecarga extends FragmentInput {
    @Override
    public void okClick() {
        // The input is stored before the navigation call, and the fragment is ended last.
        setInputVal(1);
        WMLBrowser.go("$(P)cfgConexion.wsc#setValorDial('vDNS1Telecarga', 'WADNS1Telecarga', 'menuCfgDialTelecarga')");
        ((MainActivity)getActivity()).endFragment();
    }
    
    @Override
    public void fillTitle() {
        WMLBrowser.setVar("VWBACK", "#menuCfgDialTelecarga");
        String title = WMLBrowser.substVar("DIAL UP TELECARGA\nDNS1", "var");
        setTitleText(title);
        enableOkButton();
        setLabelText(1, "");
        // The field binds to vDNS1Telecarga and is prefilled from $(WADNS1Telecarga), the pair
        // that okClick sends to setValorDial. The format is a dotted four-group pattern.
        setEditTextAttribs(1, "vDNS1Telecarga","$(WADNS1Telecarga)", "NNN.NNN.NNN.NNN", "", "right", "", "", ".", "","", "true", "","");
    }
}
