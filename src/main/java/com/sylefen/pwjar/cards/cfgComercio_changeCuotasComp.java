/*
 * Yes/no choice under HABILITAR CUOTAS COMPULSIVAS. SI writes 1 and NO writes 0 into
 * vIsCuotasComp. setValor in cfgComercio.wsc then receives vIsCuotasComp and WAIsCuotasComp, and
 * the fragment closes.
 */
package com.sylefen.pwjar.cards;

import com.sylefen.pwjar.fragments.FragmentMenu;
import com.renmevik.wmlsjava.WMLBrowser;

import java.util.ArrayList;

public class cfgComercio_changeCuotasComp extends FragmentMenu {

	public ArrayList fillMenu() {
        ArrayList menu = new ArrayList();
        addMenuOption(menu, " SI ", "");
        addMenuOption(menu, " NO ", "");
        return menu;
    }

    /**
     * Any other index matches no case, so no value is written and no script runs, but the fragment
     * is still ended.
     */
    public void click(int index) {
        switch (index) {
        case 0:
            WMLBrowser.setVar("vIsCuotasComp", "1");
            WMLBrowser.go("$(P)cfgComercio.wsc#setValor('vIsCuotasComp', 'WAIsCuotasComp')");
            break;
        case 1:
            WMLBrowser.setVar("vIsCuotasComp", "0");
            WMLBrowser.go("$(P)cfgComercio.wsc#setValor('vIsCuotasComp', 'WAIsCuotasComp')");
            break;
        }
        ((MainActivity)getActivity()).endFragment();
    }

    public void fillTitle() {
        setTitleText(WMLBrowser.substVar("CONFIGURACION COMERCIO\nHABILITAR CUOTAS COMPULSIVAS", "var"));
    }
}
