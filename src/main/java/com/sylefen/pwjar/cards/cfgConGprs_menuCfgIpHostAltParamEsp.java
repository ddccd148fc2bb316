/*
 * Special-parameters menu for the alternate host. Rows 0 and 1 go straight to the A-suffixed
 * yes/no cards, and rows 2 and 3 call cfgConexion.wsc getValor with the timing keys. Both yes/no
 * cards name menuCfgIpHostAltParamEsp as their setValor return card.
 */
package com.sylefen.pwjar.cards;

import com.sylefen.pwjar.fragments.FragmentMenu;
import com.renmevik.wmlsjava.WMLBrowser;

import java.util.ArrayList;

public class cfgConGprs_menuCfgIpHostAltParamEsp extends FragmentMenu {
    public ArrayList fillMenu() {
        ArrayList menuOptions = new ArrayList<>();
        addMenuOption(menuOptions,"FORMATO TX/RX", "");
        addMenuOption(menuOptions,"HABILITAR PING", "");
        addMenuOption(menuOptions,"TIEMPO CONEXION", "");
        addMenuOption(menuOptions,"TIEMPO ESPERA RESPUESTA", "");
        return menuOptions;
    }
    public void click(int position) {
        switch (position) {
            case 0:
                // The card names match the class suffixes changeFormatoTxRxIPHostAlt and
                // habilitarPingIPHostAlt.
                WMLBrowser.go("#changeFormatoTxRxIPHostAlt");
                break;

            case 1:
                WMLBrowser.go("#habilitarPingIPHostAlt");
                break;

            case 2:
                WMLBrowser.go("$(P)cfgConexion.wsc#getValor('cfgIpHostAltParamEspTmoCon')");
                break;

            case 3:
                WMLBrowser.go("$(P)cfgConexion.wsc#getValor('cfgIpHostAltParamEspTmoResp')");
                break;
        }
        ((MainActivity) getActivity()).endFragment();
    }

    /**
     * The keycode becomes the position. For example, keycode 2, if listed, records "2" and
     * requests the connection-time key.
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
        // Backing out leads to the alternate host menu, the only shown menu that navigates here.
        WMLBrowser.setVar("VWBACK", "#menuCfgHostAlt");
        setTitleText("PARAMETROS ESPECIALES");
    }
}
