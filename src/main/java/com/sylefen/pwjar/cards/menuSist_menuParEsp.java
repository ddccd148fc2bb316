/*
 * Special parameters menu with two rows. One opens the #menuCheckTerminal card directly; the other
 * passes two card addresses and '1' to goMenu in cfgTBCom.wsc. Both paths end the fragment, keypad
 * input reuses click, and VWBACK returns to #menuSist.
 */
package com.sylefen.pwjar.cards;

import com.sylefen.pwjar.fragments.FragmentMenu;
import com.renmevik.wmlsjava.WMLBrowser;

import java.util.ArrayList;

public class menuSist_menuParEsp extends FragmentMenu {

    @Override
    public ArrayList fillMenu() {
        ArrayList opc = new ArrayList();
        addMenuOption(opc,"CHEQUEAR TERMINAL", "");
        addMenuOption(opc,"LOTE ACTUAL", "");

        return opc;
    }

    @Override
    public void click(int elem) {
        switch(elem) {
            case 0: // CHEQUEAR TERMINAL
                WMLBrowser.go("#menuCheckTerminal");
                break;
            case 1: // LOTE ACTUAL
                // goMenu receives this menu as its first address and the batch menu, menuLote, as
                // its second; menuSist uses the same call shape for printing and for clearing.
                WMLBrowser.go("$(P)cfgTBCom.wsc#goMenu('menuSist.wml#menuParEsp', 'menuSist.wml#menuLote', '1')");
                break;
        }
        ((MainActivity) getActivity()).endFragment();
    }

    @Override
    public void softKeyboardOnKey(int keyCode) {
        if (arrayAccessKey.contains(keyCode))
        {
            WMLBrowser.setVar("userevent", "keypad");
            WMLBrowser.setVar("userkey", ""+keyCode);
            WMLBrowser.setVar("userkeynum", ""+keyCode);
            click(keyCode);
        }
    }

    @Override
    public void fillTitle() {
        WMLBrowser.setVar("VWBACK","#menuSist");
        setTitleText("PARAMETROS ESPEC.");
    }
}
