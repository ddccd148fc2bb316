/*
 * Menu that chooses between normal and deferred instalments and then runs valEnterDiffShare. The
 * codes run against menu order: Normales stores vDiffShare 2 and Diferidas stores 1.
 */
package com.sylefen.pwjar.cards;

import com.sylefen.pwjar.fragments.FragmentMenu;
import com.renmevik.wmlsjava.WMLBrowser;

import java.util.ArrayList;

public class sale_enterDiffShare extends FragmentMenu {

    public ArrayList fillMenu() {
        ArrayList menu = new ArrayList<ArrayList<String>>();
        addMenuOption(menu, "-Normales" , "");
        addMenuOption(menu, "-Diferidas", "");
        return menu;
    }

    public void click(int position) {
        // Positions other than 0 and 1 leave vDiffShare empty and navigate nowhere, yet the
        // fragment still ends.
        switch (position) {
            case 0:
                WMLBrowser.setVar("vDiffShare", "2");
                WMLBrowser.go("$(P)sale.wsc#valEnterDiffShare()");
                break;
            case 1:
                WMLBrowser.setVar("vDiffShare", "1");
                WMLBrowser.go("$(P)sale.wsc#valEnterDiffShare()");
                break;
        }
        ((MainActivity) getActivity()).endFragment();
    }

    public void softKeyboardOnKey(int num) {
        // The key number is used directly as the position, after the keypad event variables are
        // recorded.
        if (this.arrayAccessKey.contains(num)) {
            WMLBrowser.setVar("userevent", "keypad");
            WMLBrowser.setVar("userkey", "" + num);
            WMLBrowser.setVar("userkeynum", "" + num);
            click(num);
        }
    }

    public void fillTitle() {
        WMLBrowser.setVar("vDiffShare", "");
        setTitleText( WMLBrowser.substVar( "$(vSaleTitle2)\nPresiona:", "var" ) );
    }

}
