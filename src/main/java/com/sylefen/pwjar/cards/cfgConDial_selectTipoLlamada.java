/*
 * Lets the user pick the call type. The choice is stored as a one-letter code in vTipoLlamada,
 * which is then passed with WATipoLlamada to setValorDial, and control returns to the special
 * parameters menu.
 */
package com.sylefen.pwjar.cards;

import com.sylefen.pwjar.fragments.FragmentMenu;
import com.renmevik.wmlsjava.WMLBrowser;

import java.util.ArrayList;

public class cfgConDial_selectTipoLlamada extends FragmentMenu {
    @Override
    public ArrayList fillMenu() {
        ArrayList alItemMenu = new ArrayList();

        addMenuOption(alItemMenu, " NORMATIVA ", "");
        addMenuOption(alItemMenu, " FORZADA ", "");
        return alItemMenu;
    }

    @Override
    public void click(int idx) {
        // setVar must come before go so that vTipoLlamada already holds N (NORMATIVA) or F
        // (FORZADA) when setValorDial is called. Any other index sets nothing and does not
        // navigate, but the fragment still ends.
        switch(idx) {
            case 0:
                WMLBrowser.setVar("vTipoLlamada", "N"); 
                WMLBrowser.go("$(P)cfgConexion.wsc#setValorDial('vTipoLlamada', 'WATipoLlamada', 'menuDialParamEsp')");
                break;
            case 1:
                WMLBrowser.setVar("vTipoLlamada", "F"); 
                WMLBrowser.go("$(P)cfgConexion.wsc#setValorDial('vTipoLlamada', 'WATipoLlamada', 'menuDialParamEsp')");
                break;
        }
        ((MainActivity)getActivity()).endFragment();
    }

    @Override
    public void fillTitle() {
        // VWBACK is set to the same menuDialParamEsp card that setValorDial is told to return to,
        // so cancelling and choosing lead to the same card.
        WMLBrowser.setVar("VWBACK", "#menuDialParamEsp");
        String title = WMLBrowser.substVar("PARAMETROS ESPECIALES\nTIPO LLAMADA", "var");
        setTitleText(title);
    }
}
