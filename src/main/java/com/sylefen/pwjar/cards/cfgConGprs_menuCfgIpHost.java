/*
 * Main IP host menu. Rows 0 to 2 call cfgConexion.wsc getValor with cfgIpHostDireccion,
 * cfgIpHostUrl or cfgIpHostPuerto. Row 3 jumps directly to card #menuCfgIpHostParamEsp. The URL
 * and port input cards set VWBACK back to #menuCfgIpHost, so edits return here.
 */
package com.sylefen.pwjar.cards;

import com.sylefen.pwjar.fragments.FragmentMenu;
import com.renmevik.wmlsjava.WMLBrowser;

import java.util.ArrayList;

public class cfgConGprs_menuCfgIpHost extends FragmentMenu {
    public ArrayList fillMenu() {
        ArrayList menuOptions = new ArrayList<>();
        addMenuOption(menuOptions,"DIRECCION", "");
        addMenuOption(menuOptions,"URL", "");
        addMenuOption(menuOptions,"PUERTO", "");
        addMenuOption(menuOptions,"PARAMETROS ESPECIALES", "");
        return menuOptions;
    }
    public void click(int position) {
        switch (position) {
            case 0:
                WMLBrowser.go("$(P)cfgConexion.wsc#getValor('cfgIpHostDireccion')");
                break;

            case 1:
                // The key cfgIpHostUrl matches the suffix of the URL input card class name.
                WMLBrowser.go("$(P)cfgConexion.wsc#getValor('cfgIpHostUrl')");
                break;

            case 2:
                WMLBrowser.go("$(P)cfgConexion.wsc#getValor('cfgIpHostPuerto')");
                break;

            case 3:
                WMLBrowser.go("#menuCfgIpHostParamEsp");
                break;
        }
        ((MainActivity) getActivity()).endFragment();
    }

    /**
     * Keypad keys reuse click with the keycode as the position. For example, keycode 1 runs the
     * URL case, and a listed keycode above 3 only ends the fragment.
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
        WMLBrowser.setVar("VWBACK", "$(P)cfgConexion.wsc#goMenuConexion");
        setTitleText("CONFIGURACION IP HOST");
    }
}
