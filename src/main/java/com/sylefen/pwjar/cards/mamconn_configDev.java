/*
 * Connection-type menu. Each of the seven entries records a code in vConType and opens that type's
 * settings card, and back returns to goMenuCard in mam.wmlsc.
 */
package com.sylefen.pwjar.cards;

import com.sylefen.pwjar.fragments.FragmentMenu;
import com.renmevik.wmlsjava.WMLBrowser;

import java.util.ArrayList;

public class mamconn_configDev extends FragmentMenu {
    @Override
    public ArrayList fillMenu() {
        ArrayList menuItens = new ArrayList();

        // Only entries 1 and 6 take their text from message variables; the rest are fixed labels.
        addMenuOption(menuItens, WMLBrowser.substVar("1.$(vMsgDiscado)", "var"),"");
        addMenuOption(menuItens, "2.GPRS","");
        addMenuOption(menuItens, "3.CDMA","");
        addMenuOption(menuItens, "4.LAN","");
        addMenuOption(menuItens, "5.WIFI","");
        addMenuOption(menuItens, WMLBrowser.substVar("6.$(vMsgViaCabo)", "var"),"");
        addMenuOption(menuItens, "7.PROXY","");

        return menuItens;
    }

    @Override
    public void click(int pos) {
        // Positions 0 to 5 store the digits 0 to 5, but the proxy entry at position 6 stores the
        // letter P, not 6.
        switch (pos) {
            case 0: {
                WMLBrowser.setVar("vConType","0");
                WMLBrowser.go("#configDisc");
                break;
            }
            case 1: {
                WMLBrowser.setVar("vConType","1");
                WMLBrowser.go("#configGprs");
                break;
            }
            case 2: {
                WMLBrowser.setVar("vConType","2");
                WMLBrowser.go("#configCdma");
                break;
            }
            case 3: {
                WMLBrowser.setVar("vConType","3");
                WMLBrowser.go("#configLan");
                break;
            }
            case 4: {
                WMLBrowser.setVar("vConType","4");
                WMLBrowser.go("#configLanWiFi");
                break;
            }
            case 5: {
                WMLBrowser.setVar("vConType","5");
                // No settings card is shown for this option; the shared save function runs
                // directly with vConType set to 5.
                WMLBrowser.go("$(P)mam.wmlsc#salvaConfigDisc()");
                break;
            }
            case 6: {
                WMLBrowser.setVar("vConType","P");
                WMLBrowser.go("#configProxy");
                break;
            }
            default:
                break;
        }
        ((MainActivity) getActivity()).endFragment();
    }

    @Override
    public void fillTitle() {
        WMLBrowser.setVar("VWBACK","$(P)mam.wmlsc#goMenuCard()");
        setTitleText(WMLBrowser.substVar("$(WTITLE)","var"));
    }
}
