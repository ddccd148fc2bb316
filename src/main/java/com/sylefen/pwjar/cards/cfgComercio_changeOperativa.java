/*
 * Shows a two-option menu; a pick writes "0" or "1" into vTipoSoftware, passes that name with
 * WT01TipoSoftware to setValor in cfgComercio.wsc, and then closes the fragment.
 */
package com.sylefen.pwjar.cards;

import com.sylefen.pwjar.fragments.FragmentMenu;
import com.renmevik.wmlsjava.WMLBrowser;

import java.util.ArrayList;

public class  cfgComercio_changeOperativa extends FragmentMenu {
    @Override
    public ArrayList fillMenu() {
        // The order of the options sets the click index: RETAIL is 0 and RESTAURANTE is 1, and
        // click stores that same index as the value.
        ArrayList<String> options=new ArrayList<String>();

        addMenuOption(options," RETAIL "    ,"");
        addMenuOption(options," RESTAURANTE ","");

        return options;
    }

    @Override
    public void click(int which) {
        switch (which) {
           case 0:
               WMLBrowser.setVar("vTipoSoftware", "0");
               WMLBrowser.go("$(P)cfgComercio.wsc#setValor('vTipoSoftware', 'WT01TipoSoftware')");
               break;
           case 1:
               WMLBrowser.setVar("vTipoSoftware", "1");
               WMLBrowser.go("$(P)cfgComercio.wsc#setValor('vTipoSoftware', 'WT01TipoSoftware')");
               break;
        }
        ((MainActivity)getActivity()).endFragment();
    }

    @Override
    public void fillTitle() {
        setTitleText(WMLBrowser.substVar("CONFIGURACION COMERCIO\nOPERATIVA","var"));
    }
}
