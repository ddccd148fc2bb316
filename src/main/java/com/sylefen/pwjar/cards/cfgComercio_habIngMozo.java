/*
 * SI/NO menu for entering the waiter. A pick writes "1" or "0" into vIsIngMozo, calls setValor
 * with that name and WAIsIngMozo, and then closes the fragment.
 */
package com.sylefen.pwjar.cards;

import com.sylefen.pwjar.fragments.FragmentMenu;
import com.renmevik.wmlsjava.WMLBrowser;

import java.util.ArrayList;

public class cfgComercio_habIngMozo extends FragmentMenu {
    @Override
    public ArrayList fillMenu() {
        ArrayList<String> options=new ArrayList<String>();

        // Index 0 (SI) maps to "1" and index 1 (NO) maps to "0"; keep this order matched to the
        // cases in click.
        addMenuOption(options," SI ","");
        addMenuOption(options," NO ","");

        return options;
    }

    @Override
    public void click(int which) {
        // An index beyond 1 matches no case, so nothing is written, though endFragment still runs
        // after the switch.
        switch (which) {
           case 0:
               WMLBrowser.setVar("vIsIngMozo", "1");
               WMLBrowser.go("$(P)cfgComercio.wsc#setValor('vIsIngMozo', 'WAIsIngMozo')");
               break;
           case 1:
               WMLBrowser.setVar("vIsIngMozo", "0");
               WMLBrowser.go("$(P)cfgComercio.wsc#setValor('vIsIngMozo', 'WAIsIngMozo')");
               break;
        }
        ((MainActivity)getActivity()).endFragment();
    }

    @Override
    public void fillTitle() {
        setTitleText(WMLBrowser.substVar("CONFIGURACION COMERCIO\nHABILITAR INGRESO MOZO","var"));
    }
}
