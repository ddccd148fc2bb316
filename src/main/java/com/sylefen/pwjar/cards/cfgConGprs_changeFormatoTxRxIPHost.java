/*
 * Yes/no menu. The SI row writes "1" and the NO row writes "0" into vIsFrmtTxRxIPHost. It then
 * calls cfgConexion.wsc setValor with vIsFrmtTxRxIPHost, WAIsFrmtTxRxIPHost and
 * menuCfgIpHostParamEsp, and ends the fragment.
 */
package com.sylefen.pwjar.cards;

import com.sylefen.pwjar.fragments.FragmentMenu;
import com.renmevik.wmlsjava.WMLBrowser;

import java.util.ArrayList;

public class cfgConGprs_changeFormatoTxRxIPHost extends FragmentMenu {
    public ArrayList fillMenu() {
        ArrayList menuOptions = new ArrayList<>();
        addMenuOption(menuOptions," SI ", "");
        addMenuOption(menuOptions," NO ", "");
        return menuOptions;
    }
    public void click(int position) {
        switch (position) {
            // Positions follow the order in fillMenu, so 0 is SI and 1 is NO. Any other position
            // skips both calls and only ends the fragment.
            case 0:
                WMLBrowser.setVar("vIsFrmtTxRxIPHost", "1");
                WMLBrowser.go("$(P)cfgConexion.wsc#setValor('vIsFrmtTxRxIPHost', 'WAIsFrmtTxRxIPHost', 'menuCfgIpHostParamEsp')");
                break;

            case 1:
                WMLBrowser.setVar("vIsFrmtTxRxIPHost", "0");
                WMLBrowser.go("$(P)cfgConexion.wsc#setValor('vIsFrmtTxRxIPHost', 'WAIsFrmtTxRxIPHost', 'menuCfgIpHostParamEsp')");
                break;

        }
        ((MainActivity) getActivity()).endFragment();
    }
    public void fillTitle() {
        WMLBrowser.setVar("VWBACK", "#menuCfgIpHostParamEsp");
        setTitleText(WMLBrowser.substVar("PARAMETROS ESPECIALES\nFORMATO TX/RX", "var"));
    }
}
