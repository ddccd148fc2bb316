/*
 * Five-entry CONEXION menu whose options all target cfgConexion.wsc or cfgConGprs.wml. An index
 * from a touch or a keypad key picks one case, which stores the card to come back to in VWBACK and
 * then requests the target. The fragment is ended in every case.
 */
package com.sylefen.pwjar.cards;

import com.sylefen.pwjar.fragments.FragmentMenu;
import com.renmevik.wmlsjava.WMLBrowser;

import java.util.ArrayList;

public class cfgConexion_menuConexionGPRS extends FragmentMenu {

    @Override
    public ArrayList fillMenu() {
        ArrayList c = new ArrayList<>();
        addMenuOption(c, "TIPO CONEXION", "");
        addMenuOption(c, "CONFIGURACION IP HOST", "");
        addMenuOption(c, "CONFIGURACION HOST ALTERNO", "");
        addMenuOption(c, "CONFIGURACION GPRS", "");
        addMenuOption(c, "CONFIGURACION GPRS ALTERNO", "");
        return c;
    }

    @Override
    public void click(int Opcion) {
        switch (Opcion)
        {
            // Option 0 sets VWBACK to the goMenuConexion script entry, matching the DIAL and
            // ETHERNET menus.
            case 0: WMLBrowser.setVar("VWBACK", "$(P)cfgConexion.wsc#goMenuConexion");
                    WMLBrowser.go("$(P)cfgConexion.wsc#getValor('tipoConexion')");
                break;
            // Options 1 to 4 all return to menuConexionGPRS. Entries 1 and 2 share their target
            // cards with the ETHERNET menu.
            case 1: WMLBrowser.setVar("VWBACK", "$(P)cfgConexion.wml#menuConexionGPRS");
                    WMLBrowser.go("$(P)cfgConGprs.wml#menuCfgIpHost");
                break;
            case 2: WMLBrowser.setVar("VWBACK", "$(P)cfgConexion.wml#menuConexionGPRS");
                    WMLBrowser.go("$(P)cfgConGprs.wml#menuCfgHostAlt");
                break;
            case 3: WMLBrowser.setVar("VWBACK", "$(P)cfgConexion.wml#menuConexionGPRS");
                    WMLBrowser.go("$(P)cfgConGprs.wml#menuCfgGprs");
                break;
            case 4: WMLBrowser.setVar("VWBACK", "$(P)cfgConexion.wml#menuConexionGPRS");
                    WMLBrowser.go("$(P)cfgConGprs.wml#menuCfgGprsAlt");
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
        // Before click runs, userevent, userkey and userkeynum are set. The last two both hold the
        // key code as a decimal string, so key 3 gives "3" in each.
        if (arrayAccessKey.contains(keyCode)) {
            WMLBrowser.setVar("userevent", "keypad");
            WMLBrowser.setVar("userkey", "" + keyCode);
            WMLBrowser.setVar("userkeynum", "" + keyCode);

            click(keyCode);
        }
    }

}
