/*
 * Yes/no flow for the A-suffixed ping setting. "1" or "0" goes into vIsPingPHostA, then setValor
 * is called with WAIsPingPHostA and menuCfgIpHostAltParamEsp, and the fragment ends.
 */
package com.sylefen.pwjar.cards;

import com.sylefen.pwjar.fragments.FragmentMenu;
import com.renmevik.wmlsjava.WMLBrowser;

import java.util.ArrayList;

public class cfgConGprs_habilitarPingIPHostAlt extends FragmentMenu {
    public ArrayList fillMenu() {
        ArrayList menuOptions = new ArrayList<>();
        addMenuOption(menuOptions," SI ", "");
        addMenuOption(menuOptions," NO ", "");
        return menuOptions;
    }
    public void click(int position) {
        switch (position) {
            case 0:
                // vIsPingPHostA must match the first setValor argument exactly, here and in case
                // 1.
                WMLBrowser.setVar("vIsPingPHostA", "1");
                WMLBrowser.go("$(P)cfgConexion.wsc#setValor('vIsPingPHostA', 'WAIsPingPHostA', 'menuCfgIpHostAltParamEsp')");
                break;

            case 1:
                WMLBrowser.setVar("vIsPingPHostA", "0");
                WMLBrowser.go("$(P)cfgConexion.wsc#setValor('vIsPingPHostA', 'WAIsPingPHostA', 'menuCfgIpHostAltParamEsp')");
                break;

        }
        ((MainActivity) getActivity()).endFragment();
    }
    public void fillTitle() {
        // VWBACK points at the same card that setValor is given as its return target.
        WMLBrowser.setVar("VWBACK", "#menuCfgIpHostAltParamEsp");
        setTitleText(WMLBrowser.substVar("PARAMETROS ESPECIALES\nHABILITAR PING", "var"));
    }
}
