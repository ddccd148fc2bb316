/*
 * Second page of merchant settings, reached from the CONTINUAR row of the first page. Its two rows
 * call getValor in cfgComercio.wsc, keypad input works the same way as on that page, and its back
 * target returns to #menuConfigComercio.
 */
package com.sylefen.pwjar.cards;

import com.sylefen.pwjar.fragments.FragmentMenu;
import com.renmevik.wmlsjava.WMLBrowser;

import java.util.ArrayList;

public class menuSist_menuConfigComercio2 extends FragmentMenu {

    @Override
    public ArrayList fillMenu() {
        ArrayList opc = new ArrayList();
        addMenuOption(opc,"HABILITAR PROPINA", "");
        addMenuOption(opc,"HABILITAR INGRESO MOZO", "");

        return opc;
    }

    @Override
    public void click(int elem) {
        switch(elem) {
            case 0: // HABILITAR PROPINA
                // Row positions from fillMenu must match these cases. Only indices 0 and 1
                // navigate; any other index goes straight to endFragment.
                WMLBrowser.go("$(P)cfgComercio.wsc#getValor('habPropOn')");
                break;
            case 1: // HABILITAR INGRESO MOZO
                WMLBrowser.go("$(P)cfgComercio.wsc#getValor('habIngMozo')");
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
        WMLBrowser.setVar("VWBACK","#menuConfigComercio");
        setTitleText("CONFIGURACION COMERCIO");
    }
}
