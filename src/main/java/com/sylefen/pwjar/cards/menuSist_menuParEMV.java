/*
 * EMV parameters menu. Row 0 calls printParamEmv in repConfig.wsc, and rows 1 and 2 call
 * getOperation in cfgComercio.wsc with the termCap or countryCode key. click ends the fragment
 * after navigating, and keypad codes reuse click with the key as the index. The back target is
 * #menuSist, the card that lists this menu as PARAMETROS EMV.
 */
package com.sylefen.pwjar.cards;

import com.sylefen.pwjar.fragments.FragmentMenu;
import com.renmevik.wmlsjava.WMLBrowser;

import java.util.ArrayList;

public class menuSist_menuParEMV extends FragmentMenu {

    @Override
    public ArrayList fillMenu() {
        ArrayList opc = new ArrayList();
        addMenuOption(opc,"IMPRESION PARAMETROS EMV", "");
        addMenuOption(opc,"CONFIGURACION TERMINAL CAPABILITIES", "");
        addMenuOption(opc,"CONFIGURACION COUNTRYCODE", "");

        return opc;
    }

    @Override
    public void click(int elem) {
        switch(elem) {
            case 0: // IMPRESION PARAMETROS EMV
                WMLBrowser.go("$(P)repConfig.wsc#printParamEmv()");
                break;
            case 1: // CONFIGURACION TERMINAL CAPABILITIES
                // These rows use getOperation rather than getValor, the entry point that the
                // merchant menus call in the same script.
                WMLBrowser.go("$(P)cfgComercio.wsc#getOperation('termCap')");
                break;
            case 2: // CONFIGURACION COUNTRYCODE
                WMLBrowser.go("$(P)cfgComercio.wsc#getOperation('countryCode')");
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
        setTitleText("PARAMETROS EMV");
    }
}
