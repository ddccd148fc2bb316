/*
 * Asks for confirmation using the vMsgConfirmaHabiliatacao message and, on OK, calls the
 * habilitacao script function. Back returns to #login2ok, and a menu tap closes the fragment
 * without running anything.
 */
package com.sylefen.pwjar.cards;

import com.sylefen.pwjar.fragments.FragmentMenu;
import com.renmevik.wmlsjava.WMLBrowser;

import java.util.ArrayList;

public class mam_habilitacao extends FragmentMenu {

    @Override
    public void okClick() {
        WMLBrowser.go("$(P)mam.wmlsc#habilitacao()");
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
        // Points back navigation at the login2ok menu while this prompt is shown.
        WMLBrowser.setVar("VWBACK", "#login2ok");
        setTitleText(WMLBrowser.substVar("$(WTITLE)\n$(vMsgConfirmaHabiliatacao)", "var"));
        enableOkButton();
    }
}
