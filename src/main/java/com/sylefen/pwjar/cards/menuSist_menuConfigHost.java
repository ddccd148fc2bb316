/*
 * Host configuration menu with two rows, each calling a no-argument function in cfgHost.wsc for
 * the first or second authorization TPDU. click ends the fragment afterwards, and keypad codes
 * found in arrayAccessKey reuse click with the key as the row index.
 */
package com.sylefen.pwjar.cards;

import com.sylefen.pwjar.fragments.FragmentMenu;
import com.renmevik.wmlsjava.WMLBrowser;

import java.util.ArrayList;

public class menuSist_menuConfigHost extends FragmentMenu {

    @Override
    public ArrayList fillMenu() {
        ArrayList opc = new ArrayList();
        addMenuOption(opc,"TPDU 1 AUTORIZ", "");
        addMenuOption(opc,"TPDU 2 AUTORIZ", "");

        return opc;
    }

    @Override
    public void click(int elem) {
        switch(elem) {
            case 0: // TPDU 1 AUTORIZ
                // Unlike the merchant menus, these targets choose the setting by function name
                // instead of by a getValor key.
                WMLBrowser.go("$(P)cfgHost.wsc#getTPDUPrincipal()");
                break;
            case 1: // TPDU 2 AUTORIZ
                WMLBrowser.go("$(P)cfgHost.wsc#getTPDUSecundario()");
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
        WMLBrowser.setVar("VWBACK","#menuCargaManual");
        setTitleText("CONFIGURAR HOST");
    }
}
