/*
 * Confirmation card for the pin2pin load. OK runs pin2pin in mam.wmlsc, back leads to #login2ok,
 * and the title adds vMsgConfirmaCarga under WTITLE.
 */
package com.sylefen.pwjar.cards;

import com.sylefen.pwjar.fragments.FragmentMenu;
import com.renmevik.wmlsjava.WMLBrowser;

import java.util.ArrayList;

public class mam_pin2pin extends FragmentMenu {
    @Override
    public void okClick() {
        WMLBrowser.go("$(P)mam.wmlsc#pin2pin()");
        ((MainActivity) getActivity()).endFragment();
    }

    @Override
    public ArrayList fillMenu() {
        ArrayList menuItens = new ArrayList();
        return menuItens;
    }

    /**
     * The menu is empty, so any position just closes without running the script.
     */
    @Override
    public void click(int pos) {
        ((MainActivity) getActivity()).endFragment();
    }

    @Override
    public void fillTitle() {
        WMLBrowser.setVar("VWBACK","#login2ok");
        setTitleText(WMLBrowser.substVar("$(WTITLE)\n$(vMsgConfirmaCarga)","var"));
        enableOkButton();
    }
}
