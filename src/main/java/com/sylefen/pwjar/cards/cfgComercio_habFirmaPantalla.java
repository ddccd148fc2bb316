/*
 * Two-option menu whose pick sets vSignScreen to 1 or 0 before the cfgComercio script stores it;
 * the card ends after any pick, even an index outside the menu.
 */
package com.sylefen.pwjar.cards;

import com.sylefen.pwjar.fragments.FragmentMenu;
import com.renmevik.wmlsjava.WMLBrowser;

import java.util.ArrayList;

/**
 * Yes/no toggle for vSignScreen, passed to setValor with the target WASIGNSCREEN (the signature on
 * screen after a credit sale).
 */
public class cfgComercio_habFirmaPantalla extends FragmentMenu {
    @Override
    public ArrayList fillMenu() {
        ArrayList<String> options=new ArrayList<String>();

        addMenuOption(options," SI ","");
        addMenuOption(options," NO ","");

        return options;
    }

    @Override
    public void click(int which) {
        // Indexes follow the order of the addMenuOption calls, so 0 is SI and 1 is NO.
        switch (which) {
           case 0:
               // The variable is set before go so that setValor gets the new value.
               WMLBrowser.setVar("vSignScreen", "1");
               WMLBrowser.go("$(P)cfgComercio.wsc#setValor('vSignScreen', 'WASIGNSCREEN')");
               break;
           case 1:
               WMLBrowser.setVar("vSignScreen", "0");
               WMLBrowser.go("$(P)cfgComercio.wsc#setValor('vSignScreen', 'WASIGNSCREEN')");
               break;
        }
        ((MainActivity)getActivity()).endFragment();
    }

    @Override
    public void fillTitle() {
        setTitleText(WMLBrowser.substVar("CONFIGURACION COMERCIO\nHAB. FIRMA EN PANTALLA","var"));
    }
}
