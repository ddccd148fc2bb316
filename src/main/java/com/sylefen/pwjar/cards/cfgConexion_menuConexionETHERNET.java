/*
 * Five-entry CONEXION menu that routes each option to a card in cfgConexion.wsc, cfgConGprs.wml or
 * cfgConEth.wml. Options 1 to 4 all set VWBACK to this menu's card before navigating, so those
 * screens come back here. fillTitle points VWBACK elsewhere until an option overwrites it.
 */
package com.sylefen.pwjar.cards;

import com.sylefen.pwjar.fragments.FragmentMenu;
import com.renmevik.wmlsjava.WMLBrowser;

import java.util.ArrayList;

public class cfgConexion_menuConexionETHERNET extends FragmentMenu {
    @Override
    public ArrayList fillMenu() {
        ArrayList c = new ArrayList<>();
        addMenuOption(c, "TIPO CONEXION", "");
        addMenuOption(c, "CONFIGURACION IP HOST", "");
        addMenuOption(c, "CONFIGURACION HOST ALTERNO", "");
        addMenuOption(c, "CONFIGURACION POS ETH", "");
        addMenuOption(c, "CONFIGURACION HOST TELEC.", "");
        return c;
    }

    @Override
    public void click(int Opcion) {
        switch (Opcion)
        {
            case 0: WMLBrowser.setVar("VWBACK", "$(P)cfgConexion.wsc#goMenuConexion");
                WMLBrowser.go("$(P)cfgConexion.wsc#getValor('tipoConexion')");
                break;
            // The IP host and alternate host entries reuse the cfgConGprs.wml cards that the GPRS
            // menu also opens, while options 3 and 4 use cfgConEth.wml.
            case 1: WMLBrowser.setVar("VWBACK", "$(P)cfgConexion.wml#menuConexionETHERNET");
                WMLBrowser.go("$(P)cfgConGprs.wml#menuCfgIpHost");
                break;
            case 2: WMLBrowser.setVar("VWBACK", "$(P)cfgConexion.wml#menuConexionETHERNET");
                WMLBrowser.go("$(P)cfgConGprs.wml#menuCfgHostAlt");
                break;
            case 3: WMLBrowser.setVar("VWBACK", "$(P)cfgConexion.wml#menuConexionETHERNET");
                WMLBrowser.go("$(P)cfgConEth.wml#menuCfgEthernet");
                break;
            case 4: WMLBrowser.setVar("VWBACK", "$(P)cfgConexion.wml#menuConexionETHERNET");
                WMLBrowser.go("$(P)cfgConEth.wml#cfgHostTelec");
                break;
        }
        ((MainActivity)getActivity()).endFragment();
    }

    @Override
    public void fillTitle() {
        // Back from this menu goes through sistema.wsc#montaMenu with the menuSist card as its
        // argument, whereas the DIAL and GPRS menus jump to menuSist directly.
        WMLBrowser.setVar("VWBACK", "$(P)sistema.wsc#montaMenu('$(P)menuSist.wml#menuSist')");
        setTitleText("CONEXION");
    }

    @Override
    public void softKeyboardOnKey(int keyCode) {
        if (arrayAccessKey.contains(keyCode)) {
            WMLBrowser.setVar("userevent", "keypad");
            WMLBrowser.setVar("userkey", "" + keyCode);
            WMLBrowser.setVar("userkeynum", "" + keyCode);

            // The same key-as-index rule applies: key code 4 selects CONFIGURACION HOST TELEC.,
            // and codes outside 0..4 just end the fragment.
            click(keyCode);
        }
    }
}
