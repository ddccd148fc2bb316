/*
 * Confirmation screen that shows the context held in vContexto and, on OK, runs the delContexto3
 * script. Back leads to #login2ok, and tapping the empty menu only closes the fragment.
 */
package com.sylefen.pwjar.cards;

import com.sylefen.pwjar.fragments.FragmentMenu;
import com.renmevik.wmlsjava.WMLBrowser;

import java.util.ArrayList;

public class mam_delConf extends FragmentMenu {

    @Override
    public void okClick() {
        WMLBrowser.go("$(P)mam.wmlsc#delContexto3()");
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
        // Back from this card goes to the login2ok menu.
        WMLBrowser.setVar("VWBACK", "#login2ok");
        setTitleText(WMLBrowser.substVar("$(WTITLE)\n$(vMsgConfirmaRemocao)\n\t\t\t$(vContexto)?", "var"));
        enableOkButton();
    }
}
