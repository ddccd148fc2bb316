/*
 * Shows a verification message together with errorMsg. OK records #invMamKey in vPrev and then
 * calls goLoginCard, so vPrev names this card when the login script runs.
 */
package com.sylefen.pwjar.cards;

import com.sylefen.pwjar.fragments.FragmentMenu;
import com.renmevik.wmlsjava.WMLBrowser;

import java.util.ArrayList;

public class mam_invMamKey extends FragmentMenu {

    @Override
    public void okClick() {
        WMLBrowser.setVar("vPrev", "#invMamKey");
        WMLBrowser.go("$(P)mam.wmlsc#goLoginCard()");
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
        // VWBACK is cleared here rather than set to a card.
        WMLBrowser.setVar("VWBACK", "");
        setTitleText(WMLBrowser.substVar("$(WTITLE)\n$(vMsgVerificarTA)\n\t\t\t\n\t\t\t$(errorMsg)", "var"));
        enableOkButton();
    }
}
