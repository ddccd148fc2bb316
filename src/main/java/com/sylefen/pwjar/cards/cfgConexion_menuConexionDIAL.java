/*
 * Three-entry CONEXION menu (TIPO CONEXION, CONFIGURACION DIAL UP, DIAL UP TELECARGA) that hands
 * each choice to a WML card or script. Each case first sets VWBACK and then requests navigation.
 * click ends the fragment afterwards whichever case ran, including none.
 */
package com.sylefen.pwjar.cards;

import com.sylefen.pwjar.fragments.FragmentMenu;
import com.renmevik.wmlsjava.WMLBrowser;

import java.util.ArrayList;

public class cfgConexion_menuConexionDIAL extends FragmentMenu {

    @Override
    public ArrayList fillMenu() {
        ArrayList c = new ArrayList<>();
        addMenuOption(c, "TIPO CONEXION", "");
        addMenuOption(c, "CONFIGURACION DIAL UP", "");
        addMenuOption(c, "DIAL UP TELECARGA", "");
        return c;
    }

    @Override
    public void click(int Opcion) {
        switch (Opcion)
        {
            // Back from the type query targets the goMenuConexion script entry, rather than the
            // menuConexionDIAL card that options 1 and 2 use.
            case 0: WMLBrowser.setVar("VWBACK", "$(P)cfgConexion.wsc#goMenuConexion");
                    WMLBrowser.go("$(P)cfgConexion.wsc#getValor('tipoConexion')");
                break;
            case 1: WMLBrowser.setVar("VWBACK", "$(P)cfgConexion.wml#menuConexionDIAL");
                    WMLBrowser.go("$(P)cfgConDial.wml#menuCfgDial");
                break;
            case 2: WMLBrowser.setVar("VWBACK", "$(P)cfgConexion.wml#menuConexionDIAL");
                    WMLBrowser.go("$(P)cfgConDial.wml#menuCfgDialTelecarga");
                break;
        }
        ((MainActivity)getActivity()).endFragment();
    }

    @Override
    public void fillTitle() {
        WMLBrowser.setVar("VWBACK", "$(P)menuSist.wml#menuSist");
        setTitleText("CONEXION");
    }

    @Override
    public void softKeyboardOnKey(int keyCode) {
        if (arrayAccessKey.contains(keyCode)) {
            WMLBrowser.setVar("userevent", "keypad");
            WMLBrowser.setVar("userkey", "" + keyCode);
            WMLBrowser.setVar("userkeynum", "" + keyCode);

            // The key code is used directly as the option index. Key code 1 opens the dial-up
            // settings. An accepted code outside 0..2 matches no case and only ends the fragment.
            click(keyCode);
        }
    }

}
