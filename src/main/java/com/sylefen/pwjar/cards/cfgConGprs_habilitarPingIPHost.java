/*
 * Yes/no menu for ping. SI writes "1" and NO writes "0" into vIsPingIPHost. It then calls
 * cfgConexion.wsc setValor with vIsPingIPHost, WAIsPingIPHost and menuCfgIpHostParamEsp, and ends
 * the fragment.
 */
package com.sylefen.pwjar.cards;

import com.sylefen.pwjar.fragments.FragmentMenu;
import com.renmevik.wmlsjava.WMLBrowser;

import java.util.ArrayList;

public class cfgConGprs_habilitarPingIPHost extends FragmentMenu {
    public ArrayList fillMenu() {
        ArrayList menuOptions = new ArrayList<>();
        addMenuOption(menuOptions," SI ", "");
        addMenuOption(menuOptions," NO ", "");
        return menuOptions;
    }
    /**
     * Tapping the first row (position 0) sets vIsPingIPHost to "1". Any position other than 0 or 1
     * skips both calls but still ends the fragment.
     */
    public void click(int position) {
        switch (position) {
            case 0:
                WMLBrowser.setVar("vIsPingIPHost", "1");
                WMLBrowser.go("$(P)cfgConexion.wsc#setValor('vIsPingIPHost', 'WAIsPingIPHost', 'menuCfgIpHostParamEsp')");
                break;

            case 1:
                WMLBrowser.setVar("vIsPingIPHost", "0");
                WMLBrowser.go("$(P)cfgConexion.wsc#setValor('vIsPingIPHost', 'WAIsPingIPHost', 'menuCfgIpHostParamEsp')");
                break;

        }
        ((MainActivity) getActivity()).endFragment();
    }
    public void fillTitle() {
        WMLBrowser.setVar("VWBACK", "#menuCfgIpHostParamEsp");
        setTitleText(WMLBrowser.substVar("PARAMETROS ESPECIALES\nHABILITAR PING", "var"));
    }
}
