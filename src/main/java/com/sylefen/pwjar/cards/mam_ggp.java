/*
 * Displays a fixed POST TMS line and, from fillTitle itself, immediately navigates to the
 * showFirstApp script, so the card waits for no input. A menu tap only closes the fragment.
 */
package com.sylefen.pwjar.cards;

import com.sylefen.pwjar.fragments.FragmentMenu;
import com.renmevik.wmlsjava.WMLBrowser;

import java.util.ArrayList;

public class mam_ggp extends FragmentMenu {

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
        setTitleText(WMLBrowser.substVar("\nPOST TMS", "var"));
        WMLBrowser.go("$(P)idle.wmlsc#showFirstApp()");
    }
}
