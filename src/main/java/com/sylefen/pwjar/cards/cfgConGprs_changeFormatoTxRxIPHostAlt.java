/*
 * Yes/no menu that works on the A-suffixed variables. SI puts "1" and NO puts "0" into
 * vIsFrmtTxRxIPHostA. Then cfgConexion.wsc setValor is called with WAIsFrmtTxRxIPHostA and return
 * card menuCfgIpHostAltParamEsp, and the fragment ends.
 */
package com.sylefen.pwjar.cards;

import com.sylefen.pwjar.fragments.FragmentMenu;
import com.renmevik.wmlsjava.WMLBrowser;

import java.util.ArrayList;

public class cfgConGprs_changeFormatoTxRxIPHostAlt extends FragmentMenu {
    public ArrayList fillMenu() {
        ArrayList menuOptions = new ArrayList<>();
        addMenuOption(menuOptions," SI ", "");
        addMenuOption(menuOptions," NO ", "");
        return menuOptions;
    }
    public void click(int position) {
        switch (position) {
            case 0:
                // The variable is set first, so it already holds the choice when setValor is
                // called with its name.
                WMLBrowser.setVar("vIsFrmtTxRxIPHostA", "1");
                WMLBrowser.go("$(P)cfgConexion.wsc#setValor('vIsFrmtTxRxIPHostA', 'WAIsFrmtTxRxIPHostA', 'menuCfgIpHostAltParamEsp')");
                break;

            case 1:
                WMLBrowser.setVar("vIsFrmtTxRxIPHostA", "0");
                WMLBrowser.go("$(P)cfgConexion.wsc#setValor('vIsFrmtTxRxIPHostA', 'WAIsFrmtTxRxIPHostA', 'menuCfgIpHostAltParamEsp')");
                break;

        }
        ((MainActivity) getActivity()).endFragment();
    }
    /**
     * VWBACK gets the same card that both cases pass to setValor as their third argument.
     */
    public void fillTitle() {
        WMLBrowser.setVar("VWBACK", "#menuCfgIpHostAltParamEsp");
        setTitleText(WMLBrowser.substVar("PARAMETROS ESPECIALES\nFORMATO TX/RX", "var"));
    }
}
