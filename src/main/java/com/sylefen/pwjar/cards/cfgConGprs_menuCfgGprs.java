/*
 * GPRS settings menu. Rows 0 to 3 call cfgConexion.wsc getValor with a cfgGprs key, and row 4 runs
 * repConfig.wsc printGprs instead. Touch and keypad both reach click, and every path ends the
 * fragment afterwards.
 */
package com.sylefen.pwjar.cards;

import com.sylefen.pwjar.fragments.FragmentMenu;
import com.renmevik.wmlsjava.WMLBrowser;

import java.util.ArrayList;

public class cfgConGprs_menuCfgGprs extends FragmentMenu {

    public ArrayList fillMenu() {
        ArrayList menuOptions = new ArrayList<>();
        addMenuOption(menuOptions,"APN", "");
        addMenuOption(menuOptions,"USUARIO", "");
        addMenuOption(menuOptions,"CLAVE ACCESO", "");
        addMenuOption(menuOptions,"REINTENTOS", "");
        addMenuOption(menuOptions,"IMPRESION PARAMETROS GPRS", "");
        return menuOptions;
    }
    /**
     * Positions are zero-based in fillMenu order, so 0 is APN and 4 is the print option.
     */
    public void click(int position) {
        switch (position) {
            case 0:
                WMLBrowser.go("$(P)cfgConexion.wsc#getValor('cfgGprsApn')");
                break;

            case 1:
                WMLBrowser.go("$(P)cfgConexion.wsc#getValor('cfgGprsUsuario')");
                break;

            case 2:
                WMLBrowser.go("$(P)cfgConexion.wsc#getValor('cfgGprsClaveAcceso')");
                break;

            case 3:
                WMLBrowser.go("$(P)cfgConexion.wsc#getValor('cfgGprsReintentos')");
                break;

            case 4:
                WMLBrowser.go("$(P)repConfig.wsc#printGprs()");
                break;
        }
        ((MainActivity) getActivity()).endFragment();
    }

    /**
     * The keycode itself is used as the position. For example, keycode 2, if listed in
     * arrayAccessKey, stores "2" in userkey and userkeynum and opens CLAVE ACCESO. A listed
     * keycode above 4 matches no case and only ends the fragment.
     */
    public void softKeyboardOnKey(int keycode) {
        if (arrayAccessKey.contains(keycode)) {
            WMLBrowser.setVar("userevent", "keypad");
            WMLBrowser.setVar("userkey", String.valueOf(keycode));
            WMLBrowser.setVar("userkeynum", String.valueOf(keycode));
            click(keycode);
        }
    }

    public void fillTitle() {
        // VWBACK here is a script call, goMenuConexion, rather than a "#" card.
        WMLBrowser.setVar("VWBACK", "$(P)cfgConexion.wsc#goMenuConexion");
        setTitleText("CONFIGURACION GPRS");
    }
}
