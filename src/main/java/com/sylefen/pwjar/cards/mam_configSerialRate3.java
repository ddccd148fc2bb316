/*
 * Last of the serial rate menus: stores "1" or "2" in vSerialRate3 and then hands control to the
 * loadConfigSerialExtras script function, whose address fillTitle puts in vNext.
 */
package com.sylefen.pwjar.cards;

import com.sylefen.pwjar.fragments.FragmentMenu;
import com.renmevik.wmlsjava.WMLBrowser;

import java.util.ArrayList;

public class mam_configSerialRate3 extends FragmentMenu {

    @Override
    public ArrayList fillMenu() {
        ArrayList arrayList = new ArrayList();

        addMenuOption(arrayList, "1.1 BIT", "");
        addMenuOption(arrayList, "2.2 BITS", "");

        return arrayList;
    }

    @Override
    public void click(int position) {
        switch (position) {
            case 0:
                WMLBrowser.setVar("vSerialRate3", "1");
                WMLBrowser.go("$(vNext)");
                break;
            case 1:
                WMLBrowser.setVar("vSerialRate3", "2");
                WMLBrowser.go("$(vNext)");
                break;
            default:
                break;
        }
        ((MainActivity) getActivity()).endFragment();
    }

    @Override
    public void fillTitle() {
        // Here vNext names a script call rather than a card, so the shared $(vNext) navigation in
        // click leaves the menu chain.
        WMLBrowser.setVar("vNext", "$(P)mam.wmlsc#loadConfigSerialExtras()");
        setTitleText(WMLBrowser.substVar("$(WTITLE)", "var"));
    }
}
