/*
 * SI/NO menu for the POSPRO flag. A pick stores "1" or "0" in vIsPOSPRO, passes that name with
 * WAIsPOSPRO to setValor in cfgComercio.wsc, and ends the fragment.
 */
package com.sylefen.pwjar.cards;

import com.sylefen.pwjar.fragments.FragmentMenu;
import com.renmevik.wmlsjava.WMLBrowser;

import java.util.ArrayList;

public class cfgComercio_habPOSPRO extends FragmentMenu {
    @Override
    public ArrayList fillMenu() {
        ArrayList<String> options=new ArrayList<String>();

        // SI at index 0 produces "1" and NO at index 1 produces "0", the reverse of the index.
        addMenuOption(options," SI ","");
        addMenuOption(options," NO ","");

        return options;
    }

    @Override
    public void click(int which) {
        // Each case writes the flag first and then calls go, so setValor reads a value already
        // set.
        switch (which) {
           case 0:
               WMLBrowser.setVar("vIsPOSPRO", "1");
               WMLBrowser.go("$(P)cfgComercio.wsc#setValor('vIsPOSPRO', 'WAIsPOSPRO')");
               break;
           case 1:
               WMLBrowser.setVar("vIsPOSPRO", "0");
               WMLBrowser.go("$(P)cfgComercio.wsc#setValor('vIsPOSPRO', 'WAIsPOSPRO')");
               break;
        }
        ((MainActivity)getActivity()).endFragment();
    }

    @Override
    public void fillTitle() {
        setTitleText(WMLBrowser.substVar("CONFIGURACION COMERCIO\nHABILITAR POSPRO","var"));
    }
}
