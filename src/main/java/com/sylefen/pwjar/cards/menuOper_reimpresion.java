/*
 * Reprint menu with two entries: the last approved receipt, and a duplicate looked up by reference
 * number. Each click starts its navigation, then sets vReimp to "1" and closes the fragment.
 */
package com.sylefen.pwjar.cards;

import com.sylefen.pwjar.fragments.FragmentMenu;
import com.renmevik.wmlsjava.WMLBrowser;

import java.util.ArrayList;

public class menuOper_reimpresion extends FragmentMenu {
    @Override
    public ArrayList fillMenu() {
        ArrayList aList = new ArrayList();

        addMenuOption(aList,"ULTIMA APROBADA","");
        addMenuOption(aList,"DUPLICADO","");

        return aList;
    }

    @Override
    public void click(int position) {

        switch (position){
            case 0:
                // JARNEXTCARD is set before the print card is loaded, so the value is already in
                // place when that card runs.
                WMLBrowser.setVar("JARNEXTCARD", "$(P)admin.wsc#ultimaAprobada");
                WMLBrowser.go("$(P)Print.wml#client");
                break;

            case 1:
                WMLBrowser.go("$(P)sale.wml#numeroRefCopia");
                break;
        }

        // This is set after go() for both entries, and also for any position outside 0 and 1.
        WMLBrowser.setVar("vReimp","1");

        ((MainActivity) (getActivity())).endFragment();
    }

    @Override
    public void softKeyboardOnKey(int i) {
        if (arrayAccessKey.contains(i)) {
            WMLBrowser.setVar("userevent", "keypad");
            WMLBrowser.setVar("userkey", i + "");
            WMLBrowser.setVar("userkeynum", i + "");
            click(i);
        }
    }

    @Override
    public void fillTitle() {
        WMLBrowser.setVar("VWBACK","$(P)menuOper.wml#menuOperaciones");
        setTitleText("REIMPRESION");
    }
}
