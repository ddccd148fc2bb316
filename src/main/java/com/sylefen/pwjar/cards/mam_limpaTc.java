/*
 * Confirms an action with vMsgConfirmaLimpTC. OK runs no script; it routes to the #msg card after
 * storing the message to show and where to go afterwards. Back returns to #login2ok.
 */
package com.sylefen.pwjar.cards;

import com.sylefen.pwjar.fragments.FragmentMenu;
import com.renmevik.wmlsjava.WMLBrowser;

import java.util.ArrayList;

public class mam_limpaTc extends FragmentMenu {

    @Override
    public void okClick() {
        // Both values are set before go, so the #msg card has its text and follow-up target ready.
        WMLBrowser.setVar("vUriAfterMsg", "$(VWGO)");
        WMLBrowser.setVar("vMsg", "$(vMsgTCDesmarcada)");
        WMLBrowser.go("#msg");
        ((MainActivity) getActivity()).endFragment();
    }

    @Override
    public ArrayList fillMenu() {
        ArrayList arrayList = new ArrayList();
        return arrayList;
    }

    @Override
    public void click(int position) {
        ((MainActivity) getActivity()).endFragment();
    }

    @Override
    public void fillTitle() {
        WMLBrowser.setVar("VWBACK", "#login2ok");
        setTitleText(WMLBrowser.substVar("$(WTITLE)\n$(vMsgConfirmaLimpTC)", "var"));
        enableOkButton();
    }
}
