/*
 * Edits the telecarga password in a single input field. On OK it calls the connection script's
 * setValorDial, which is told to return to the telecarga menu.
 */
package com.sylefen.pwjar.cards;

import com.sylefen.pwjar.fragments.FragmentInput;
import com.renmevik.wmlsjava.WMLBrowser;

public class cfgConDial_changeClaveTelecarga extends FragmentInput {
    @Override
    public void okClick() {
        // Field 1 is stored before the navigation is requested, and the fragment is ended only
        // after that.
        setInputVal(1);
        WMLBrowser.go("$(P)cfgConexion.wsc#setValorDial('vClaveTelecarga', 'WAClaveTelecarga', 'menuCfgDialTelecarga')");
        ((MainActivity)getActivity()).endFragment();
    }

    @Override
    public void fillTitle() {
        WMLBrowser.setVar("VWBACK", "#menuCfgDialTelecarga");
        String title = WMLBrowser.substVar("DIAL UP TELECARGA\nCLAVE", "var");
        setTitleText(title);
        enableOkButton();
        setLabelText(1, "");
        // vClaveTelecarga and WAClaveTelecarga are the same two names that okClick passes to
        // setValorDial, so the field starts from the stored value.
        setEditTextAttribs(1, "vClaveTelecarga","$(WAClaveTelecarga)", "40m", "", "right", "", "15", ".", "","", "true", "","");
    }
}
