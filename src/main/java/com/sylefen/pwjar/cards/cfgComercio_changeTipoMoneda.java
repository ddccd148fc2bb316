/*
 * Three-option currency menu. A pick writes its index into vTipoMonedaSelec and calls
 * setTipoMonedaSelec in cfgComercio.wsc, and then the fragment ends.
 */
package com.sylefen.pwjar.cards;

import com.sylefen.pwjar.fragments.FragmentMenu;
import com.renmevik.wmlsjava.WMLBrowser;

import java.util.ArrayList;

public class cfgComercio_changeTipoMoneda extends FragmentMenu {
    @Override
    public ArrayList fillMenu() {
        ArrayList<String> options=new ArrayList<String>();

        // The indices follow this order: " S/ " is 0, " USD " is 1 and " MULTIMONEDA " is 2, and
        // click stores each index as the value.
        addMenuOption(options," S/ "        ,"");
        addMenuOption(options," USD ","");
        addMenuOption(options," MULTIMONEDA ","");

        return options;
    }

    @Override
    public void click(int which) {
        // An index outside 0 to 2 matches no case, so nothing is set, but the fragment still ends.
        switch (which) {
           case 0:
               WMLBrowser.setVar("vTipoMonedaSelec", "0");
               // setTipoMonedaSelec takes no arguments, unlike the setValor cards, so
               // vTipoMonedaSelec, set just above, is the only input this card gives it.
               WMLBrowser.go("$(P)cfgComercio.wsc#setTipoMonedaSelec()");
               break;
           case 1:
               WMLBrowser.setVar("vTipoMonedaSelec", "1");
               WMLBrowser.go("$(P)cfgComercio.wsc#setTipoMonedaSelec()");
               break;
            case 2:
                WMLBrowser.setVar("vTipoMonedaSelec", "2");
                WMLBrowser.go("$(P)cfgComercio.wsc#setTipoMonedaSelec()");
                break;
        }
        ((MainActivity)getActivity()).endFragment();
    }

    @Override
    public void fillTitle() {
        setTitleText(WMLBrowser.substVar("CONFIGURACION COMERCIO\nTIPO MONEDA","var"));
    }
}
