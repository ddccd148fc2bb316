/*
 * Lets the user pick a parity option, with labels taken from message variables, and writes N, E or
 * O to vSerialRate2. fillTitle sets vNext to #configSerialRate3, so each choice continues to that
 * card through the shared $(vNext) navigation.
 */
package com.sylefen.pwjar.cards;

import com.sylefen.pwjar.fragments.FragmentMenu;
import com.renmevik.wmlsjava.WMLBrowser;

import java.util.ArrayList;

public class mam_configSerialRate2 extends FragmentMenu {

    @Override
    public ArrayList fillMenu() {
        ArrayList arrayList = new ArrayList();

        // Labels are substituted once when the menu is built, so a message variable changed later
        // does not alter a menu already shown.
        addMenuOption(arrayList, WMLBrowser.substVar("1.$(vMsgNoParity)", "var"), "");
        addMenuOption(arrayList, WMLBrowser.substVar("2.$(vMsgEven)", "var"), "");
        addMenuOption(arrayList, WMLBrowser.substVar("3.$(vMsgOdd)", "var"), "");

        return arrayList;
    }

    @Override
    public void click(int position) {

        // With no default case, a position past 2 skips both the variable and the navigation, and
        // the fragment below still closes.
        switch (position) {
            case 0:
                WMLBrowser.setVar("vSerialRate2", "N");
                WMLBrowser.go("$(vNext)");
                break;
            case 1:
                WMLBrowser.setVar("vSerialRate2", "E");
                WMLBrowser.go("$(vNext)");
                break;
            case 2:
                WMLBrowser.setVar("vSerialRate2", "O");
                WMLBrowser.go("$(vNext)");
                break;
        }

        ((MainActivity) getActivity()).endFragment();
    }

    @Override
    public void fillTitle() {
        WMLBrowser.setVar("vNext", "#configSerialRate3");
        setTitleText(WMLBrowser.substVar("$(WTITLE)", "var"));
    }
}
