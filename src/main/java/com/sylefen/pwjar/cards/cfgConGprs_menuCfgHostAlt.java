/*
 * Alternate host menu. Rows 0 to 2 call cfgConexion.wsc getValor with the alternate host's
 * address, URL and port keys. Row 3 goes straight to the card #menuCfgIpHostAltParamEsp. Touch and
 * keypad both go through click, which ends the fragment on every path.
 */
package com.sylefen.pwjar.cards;

import com.sylefen.pwjar.fragments.FragmentMenu;
import com.renmevik.wmlsjava.WMLBrowser;

import java.util.ArrayList;

public class cfgConGprs_menuCfgHostAlt extends FragmentMenu {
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
                WMLBrowser.go("$(P)cfgConexion.wsc#getValor('cfgIpHostAltDireccion')");
                break;

            case 1:
                WMLBrowser.go("$(P)cfgConexion.wsc#getValor('cfgIpHostAltUrl')");
                break;

            case 2:
                WMLBrowser.go("$(P)cfgConexion.wsc#getValor('cfgIpHostAltPuerto')");
                break;

            case 3:
                // In WML, a "#" target names a card, not a script function. That card sets VWBACK
                // back to #menuCfgHostAlt.
                WMLBrowser.go("#menuCfgIpHostAltParamEsp");
                break;
        }
        ((MainActivity) getActivity()).endFragment();
    }

    /**
     * The keycode is used as the position. For example, keycode 3, if listed, sets userkey to "3"
     * and opens PARAMETROS ESPECIALES. Unlisted keycodes do nothing.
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
        setTitleText("CONFIGURACION HOST ALTERNO");
    }
}
