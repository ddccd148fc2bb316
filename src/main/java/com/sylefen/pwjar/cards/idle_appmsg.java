/*
 * Shows the text of vMsg, after a leading newline, with an OK button and an empty menu. OK
 * navigates to vAppMsgUrl and then closes the fragment, while click only closes it.
 */
package com.sylefen.pwjar.cards;

import com.sylefen.pwjar.fragments.FragmentMenu;
import com.renmevik.wmlsjava.WMLBrowser;

import java.util.ArrayList;

public class idle_appmsg extends FragmentMenu {
    @Override
    public void okClick() {
        WMLBrowser.go("$(vAppMsgUrl)");
        ((MainActivity) getActivity()).endFragment();
    }

    @Override
    public ArrayList fillMenu() {
        ArrayList opcion = new ArrayList();
        return opcion;
    }

    @Override
    public void click(int opcion) {
        ((MainActivity) getActivity()).endFragment();
    }

    @Override
    public void fillTitle() {
        setTitleText(WMLBrowser.substVar("\n$(vMsg)", "var"));
        enableOkButton();
    }
}
