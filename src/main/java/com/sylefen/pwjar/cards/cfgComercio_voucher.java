/*
 * Offers two voucher options and records the choice in the WAPRINT environment value before
 * returning to the merchant configuration card. Both options lead to the same destination, so the
 * only thing the choice changes is that value.
 */
package com.sylefen.pwjar.cards;

import com.sylefen.pwjar.fragments.FragmentMenu;
import com.renmevik.wmlsjava.WMLBrowser;

import java.util.ArrayList;

public class cfgComercio_voucher extends FragmentMenu {
    @Override
    public ArrayList fillMenu() {
        ArrayList alItemMenu = new ArrayList();

        addMenuOption(alItemMenu, " IMPRIMIR ", "");
        addMenuOption(alItemMenu, " DIGITAL ", "");
        return alItemMenu;
    }

    @Override
    public void click(int idx) {
        // Index 0 (IMPRIMIR) sets WAPRINT to 1 and index 1 (DIGITAL) sets it to 0. Any other index
        // changes nothing and does not navigate, but the fragment still ends after the switch.
        switch(idx) {
            case 0:
                WMLBrowser.setEnv("WAPRINT", "1");
                WMLBrowser.go("$(P)menuSist.wml#menuConfigComercio");
                break;
            case 1:
                WMLBrowser.setEnv("WAPRINT", "0");
                WMLBrowser.go("$(P)menuSist.wml#menuConfigComercio");
                break;
        }
        ((MainActivity)getActivity()).endFragment();
    }

    @Override
    public void fillTitle() {
        // VWBACK is set to the same card that both menu choices go to, so backing out lands where
        // a selection would.
        WMLBrowser.setVar("VWBACK", "$(P)menuSist.wml#menuConfigComercio");
        String title = WMLBrowser.substVar("CONFIGURACION COMERCIO\nVOUCHER", "var");
        setTitleText(title);
    }
}
