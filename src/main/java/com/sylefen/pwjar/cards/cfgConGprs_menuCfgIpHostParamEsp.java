/*
 * Special-parameters menu for the main host. Rows 0 and 1 jump to the yes/no cards, and rows 2 and
 * 3 call cfgConexion.wsc getValor for the connection and response time keys. Those yes/no and
 * input cards name menuCfgIpHostParamEsp as their return card.
 */
package com.sylefen.pwjar.cards;

import com.sylefen.pwjar.fragments.FragmentMenu;
import com.renmevik.wmlsjava.WMLBrowser;

import java.util.ArrayList;

public class cfgConGprs_menuCfgIpHostParamEsp extends FragmentMenu {
    public ArrayList fillMenu() {
        ArrayList menuOptions = new ArrayList<>();
        addMenuOption(menuOptions,"FORMATO TX/RX", "");
        addMenuOption(menuOptions,"HABILITAR PING", "");
        addMenuOption(menuOptions,"TIEMPO CONEXION", "");
        addMenuOption(menuOptions,"TIEMPO ESPECIALES RESPUESTA", "");
        return menuOptions;
    }
    public void click(int position) {
        switch (position) {
            case 0:
                // These targets match the class suffixes changeFormatoTxRxIPHost and
                // habilitarPingIPHost.
                WMLBrowser.go("#changeFormatoTxRxIPHost");
                break;

            case 1:
                WMLBrowser.go("#habilitarPingIPHost");
                break;

            case 2:
                WMLBrowser.go("$(P)cfgConexion.wsc#getValor('cfgIpHostParamEspTmoCon')");
                break;

            case 3:
                WMLBrowser.go("$(P)cfgConexion.wsc#getValor('cfgIpHostParamEspTmoResp')");
                break;
        }
        ((MainActivity) getActivity()).endFragment();
    }

    /**
     * The keycode is used as the position. For example, keycode 0, if listed, records "0" and
     * opens the TX/RX format card.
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
        // Back leads to #menuCfgIpHost, whose row 3 opens this menu.
        WMLBrowser.setVar("VWBACK", "#menuCfgIpHost");
        setTitleText("PARAMETROS ESPECIALES");
    }
}
