/*
 * Menu offering two currencies whose labels come from WASimMoneda and WASimMonedaEx. The chosen
 * code reference is written to vCurrency, then the sale script's currency validation runs.
 */
package com.sylefen.pwjar.cards;

import com.sylefen.pwjar.fragments.FragmentMenu;
import com.renmevik.wmlsjava.WMLBrowser;

import java.util.ArrayList;

public class sale_enterCurrency extends FragmentMenu {

    public ArrayList fillMenu() {
        ArrayList menu = new ArrayList<ArrayList<String>>();
        addMenuOption(menu,  WMLBrowser.substVar( "-$(WASimMoneda)", "var" ), "");
        addMenuOption(menu,  WMLBrowser.substVar( "-$(WASimMonedaEx)", "var" ), "");
        return menu;
    }

    public void click(int position) {
        switch (position) {
            case 0:
                // The literal "$(WACodMoneda)" text is stored; unlike the labels, it is not run
                // through substVar here.
                WMLBrowser.setVar("vCurrency", "$(WACodMoneda)");
                WMLBrowser.go("$(P)sale.wsc#valEnterCurrency()");
                break;
            case 1:
                WMLBrowser.setVar("vCurrency", "$(WACodMonedaEx)");
                WMLBrowser.go("$(P)sale.wsc#valEnterCurrency()");
                break;
        }
        ((MainActivity) getActivity()).endFragment();
    }

    public void softKeyboardOnKey(int num) {
        // The key number doubles as the menu position, so it only reaches click when
        // arrayAccessKey contains it.
        if (this.arrayAccessKey.contains(num)) {
            WMLBrowser.setVar("userevent", "keypad");
            WMLBrowser.setVar("userkey", "" + num);
            WMLBrowser.setVar("userkeynum", "" + num);
            click(num);
        }
    }

    public void fillTitle() {
        // vCurrency is emptied on each entry, so no earlier choice remains.
        WMLBrowser.setVar("vCurrency", "");
        setTitleText( WMLBrowser.substVar( "$(vSaleTitle1)\nMONEDA", "var" ) );

    }

}
