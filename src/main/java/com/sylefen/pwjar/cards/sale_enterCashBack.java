/*
 * Two-item SI/NO menu that writes vCash as 1 for SI or 2 for NO, then calls the same cash-amount
 * validation for both.
 */
package com.sylefen.pwjar.cards;

import com.sylefen.pwjar.fragments.FragmentMenu;
import com.renmevik.wmlsjava.WMLBrowser;

import java.util.ArrayList;

public class sale_enterCashBack extends FragmentMenu {

    public ArrayList fillMenu() {
        ArrayList menu = new ArrayList<ArrayList<String>>();
        addMenuOption(menu, "-SI" , "");
        addMenuOption(menu, "-NO", "");
        return menu;
    }

    public void click(int position) {
        // Positions other than 0 and 1 set nothing and navigate nowhere, but the fragment is still
        // ended.
        switch (position) {
            case 0:
                WMLBrowser.setVar("vCash", "1");
                WMLBrowser.go("$(P)sale.wsc#valEnterAmountCash()");
                break;
            case 1:
                WMLBrowser.setVar("vCash", "2");
                WMLBrowser.go("$(P)sale.wsc#valEnterAmountCash()");
                break;
        }
        ((MainActivity) getActivity()).endFragment();
    }

    public void softKeyboardOnKey(int num) {
        // A key is accepted only if arrayAccessKey contains it. The key number is then passed
        // straight to click as the menu position, after the keypad event variables are recorded.
        if (this.arrayAccessKey.contains(num)) {
            WMLBrowser.setVar("userevent", "keypad");
            WMLBrowser.setVar("userkey", "" + num);
            WMLBrowser.setVar("userkeynum", "" + num);
            click(num);
        }
    }

    public void fillTitle() {
        WMLBrowser.setVar("vCash", "");
        setTitleText( WMLBrowser.substVar( "$(vSaleTitle2)\nCASH.", "var" ) );
    }

}
