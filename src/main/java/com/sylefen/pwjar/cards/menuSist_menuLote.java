/*
 * Batch counter menu with three rows, each calling a no-argument function in cfgParamEsp.wsc for
 * the batch, ticket or trace number, after which click ends the fragment. Keypad and title
 * handling match the other menus. VWBACK points at #menuParEsp, the card whose LOTE ACTUAL row
 * passes menuLote to goMenu.
 */
package com.sylefen.pwjar.cards;

import com.sylefen.pwjar.fragments.FragmentMenu;
import com.renmevik.wmlsjava.WMLBrowser;

import java.util.ArrayList;

public class menuSist_menuLote extends FragmentMenu {

    @Override
    public ArrayList fillMenu() {
        ArrayList opc = new ArrayList();
        addMenuOption(opc,"NUMERO LOTE", "");
        addMenuOption(opc,"NUMERO TICKET", "");
        addMenuOption(opc,"NUMERO TRACE", "");

        return opc;
    }

    @Override
    public void click(int elem) {
        switch(elem) {
            case 0: // NUMERO LOTE
                // Any index other than 0, 1 or 2 performs no navigation before the fragment ends.
                WMLBrowser.go("$(P)cfgParamEsp.wsc#getLoteTerm()");
                break;
            case 1: // NUMERO TICKET
                WMLBrowser.go("$(P)cfgParamEsp.wsc#getTicketTerm()");
                break;
            case 2: // NUMERO TRACE
                WMLBrowser.go("$(P)cfgParamEsp.wsc#getTrace()");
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
        WMLBrowser.setVar("VWBACK","#menuParEsp");
        setTitleText("LOTE ACTUAL");
    }
}
