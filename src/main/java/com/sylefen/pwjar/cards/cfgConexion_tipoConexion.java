/*
 * Lists three connection types whose labels come from vModoConexao1 to vModoConexao3 and passes
 * the chosen one to setTipoConexion as a fixed two-digit code. Cancel and the VWBACK set in
 * fillTitle both lead to goMenuConexion in cfgConexion.wsc.
 */
package com.sylefen.pwjar.cards;

import com.sylefen.pwjar.fragments.FragmentMenu;
import com.renmevik.wmlsjava.WMLBrowser;

import java.util.ArrayList;

public class cfgConexion_tipoConexion extends FragmentMenu {

    @Override
    public void cancelClick() {
        WMLBrowser.go("@$(P)cfgConexion.wsc#goMenuConexion()");
        ((MainActivity)getActivity()).endFragment();
    }

    @Override
    public ArrayList fillMenu() {
        ArrayList c = new ArrayList<>();
        // Labels are resolved with substVar when fillMenu runs, so the list shows whatever the
        // three variables hold at that moment.
        addMenuOption(c, WMLBrowser.substVar("$(vModoConexao1)","var"), "");
        addMenuOption(c, WMLBrowser.substVar("$(vModoConexao2)","var"), "");
        addMenuOption(c, WMLBrowser.substVar("$(vModoConexao3)","var"), "");
        return c;
    }

    @Override
    public void click(int Opcion) {
        switch (Opcion)
        {
            case 0:
                // Position maps to code: option 0 sends '02', option 1 '10' and option 2 '70'.
                // Reordering the fillMenu entries requires changing these codes in step.
                WMLBrowser.go("$(P)cfgConexion.wsc#setTipoConexion('02')");
                break;
            case 1:
                WMLBrowser.go("$(P)cfgConexion.wsc#setTipoConexion('10')");
                break;
            case 2:
                WMLBrowser.go("$(P)cfgConexion.wsc#setTipoConexion('70')");
                break;
        }
        ((MainActivity)getActivity()).endFragment();
    }

    @Override
    public void fillTitle() {
        WMLBrowser.setVar("VWBACK", "$(P)cfgConexion.wsc#goMenuConexion");
        setTitleText(WMLBrowser.substVar("CONEXION\nTIPO CONEXION","var"));
    }

    @Override
    public void softKeyboardOnKey(int keyCode) {
        if (arrayAccessKey.contains(keyCode)) {
            WMLBrowser.setVar("userevent", "keypad");
            WMLBrowser.setVar("userkey", "" + keyCode);
            WMLBrowser.setVar("userkeynum", "" + keyCode);

            click(keyCode);
        }
    }
}
