/*
 * Offers four character-length choices for serial configuration and stores the picked value in
 * vSerialRate1. fillTitle points vNext at #configSerialRate2 before any click, so every valid
 * choice moves on to that card, and the fragment is closed after each click.
 */
package com.sylefen.pwjar.cards;

import com.sylefen.pwjar.fragments.FragmentMenu;
import com.renmevik.wmlsjava.WMLBrowser;

import java.util.ArrayList;

public class mam_configSerialRate1 extends FragmentMenu {

    @Override
    public ArrayList fillMenu() {
        ArrayList arrayList = new ArrayList();

        addMenuOption(arrayList, "1.8 BITS", "");
        addMenuOption(arrayList, "2.7 BITS", "");
        addMenuOption(arrayList, "3.6 BITS", "");
        addMenuOption(arrayList, "4.5 BITS", "");

        return arrayList;
    }

    @Override
    public void click(int position) {
        // Position maps to value in reverse of the label order: position 0 stores "8" and position
        // 3 stores "5". A position outside 0 to 3 sets nothing and navigates nowhere, but the
        // fragment still closes below.
        switch (position) {
            case 0:
                WMLBrowser.setVar("vSerialRate1", "8");
                WMLBrowser.go("$(vNext)");
                break;
            case 1:
                WMLBrowser.setVar("vSerialRate1", "7");
                WMLBrowser.go("$(vNext)");
                break;
            case 2:
                WMLBrowser.setVar("vSerialRate1", "6");
                WMLBrowser.go("$(vNext)");
                break;
            case 3:
                WMLBrowser.setVar("vSerialRate1", "5");
                WMLBrowser.go("$(vNext)");
                break;
            default:
                break;
        }
        ((MainActivity) getActivity()).endFragment();
    }

    @Override
    public void fillTitle() {
        WMLBrowser.setVar("vNext", "#configSerialRate2");
        setTitleText(WMLBrowser.substVar("$(WTITLE)", "var"));
    }
}
