/*
 * ONLINE/OFFLINE menu for the tip mode. A pick writes "1" or "0" into vIsPropinaOn, passes that
 * name with WAIsPropinaOn to setValor in cfgComercio.wsc, and closes the fragment.
 */
package com.sylefen.pwjar.cards;

import com.sylefen.pwjar.fragments.FragmentMenu;
import com.renmevik.wmlsjava.WMLBrowser;

import java.util.ArrayList;

public class cfgComercio_habPropOn extends FragmentMenu {
    @Override
    public ArrayList fillMenu() {
        ArrayList<String> options=new ArrayList<String>();

        // ONLINE is index 0 and stores "1"; OFFLINE is index 1 and stores "0", so the value is not
        // the index.
        addMenuOption(options," ONLINE "    ,"");
        addMenuOption(options," OFFLINE ","");

        return options;
    }

    @Override
    public void click(int which) {
        // No case handles an index above 1, so such a click writes nothing, but the fragment still
        // ends after the switch.
        switch (which) {
           case 0:
               WMLBrowser.setVar("vIsPropinaOn", "1");
               WMLBrowser.go("$(P)cfgComercio.wsc#setValor('vIsPropinaOn', 'WAIsPropinaOn')");
               break;
           case 1:
               WMLBrowser.setVar("vIsPropinaOn", "0");
               WMLBrowser.go("$(P)cfgComercio.wsc#setValor('vIsPropinaOn', 'WAIsPropinaOn')");
               break;
        }
        ((MainActivity)getActivity()).endFragment();
    }

    @Override
    public void fillTitle() {
        setTitleText(WMLBrowser.substVar("CONFIGURACION COMERCIO\nHABILITAR PROPINA","var"));
    }
}
