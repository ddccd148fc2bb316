/*
 * Menu for the alternate GPRS profile. Rows 0 to 3 call cfgConexion.wsc getValor with cfgGprsAlt
 * keys, and row 4 runs repConfig.wsc printGprsAlt. Each path then ends the fragment.
 */
package com.sylefen.pwjar.cards;

import com.sylefen.pwjar.fragments.FragmentMenu;
import com.renmevik.wmlsjava.WMLBrowser;

import java.util.ArrayList;

public class cfgConGprs_menuCfgGprsAlt extends FragmentMenu {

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
     * The keys differ from the primary GPRS menu only by the Alt infix, and the case order must
     * follow the row order in fillMenu.
     */
    public void click(int position) {
        switch (position) {
            case 0:
                WMLBrowser.go("$(P)cfgConexion.wsc#getValor('cfgGprsAltApn')");
                break;

            case 1:
                WMLBrowser.go("$(P)cfgConexion.wsc#getValor('cfgGprsAltUsuario')");
                break;

            case 2:
                WMLBrowser.go("$(P)cfgConexion.wsc#getValor('cfgGprsAltClaveAcceso')");
                break;

            case 3:
                WMLBrowser.go("$(P)cfgConexion.wsc#getValor('cfgGprsAltReintentos')");
                break;

            case 4:
                WMLBrowser.go("$(P)repConfig.wsc#printGprsAlt()");
                break;
        }
        ((MainActivity) getActivity()).endFragment();
    }

    /**
     * For example, keycode 0 listed in arrayAccessKey sets userevent to "keypad", sets userkey and
     * userkeynum to "0", and runs the APN case.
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
        // The back target is the same goMenuConexion script entry used by the primary GPRS menu.
        WMLBrowser.setVar("VWBACK", "$(P)cfgConexion.wsc#goMenuConexion");
        setTitleText("CONFIGURACION GPRS ALTERNO");
    }
}
