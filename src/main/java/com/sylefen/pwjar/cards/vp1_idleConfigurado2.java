/*
 * Builds a four-option menu whose labels are a single blank, so only the bitmaps named by the
 * variable paths tell the options apart. click maps each option's index to a navigation to a goKey
 * call in vp1.wsc, and then ends the fragment. Cancel instead returns to PUIDLE.
 */
package com.sylefen.pwjar.cards;

import com.sylefen.pwjar.fragments.FragmentMenu;
import com.renmevik.wmlsjava.WMLBrowser;

import java.util.ArrayList;

/**
 * Menu card with the four image options of vp1_idleConfigurado3, for a terminal whose version is
 * up to date: each option goes to its function key.
 */
public class vp1_idleConfigurado2 extends FragmentMenu {
    @Override
    public void cancelClick() {
        WMLBrowser.go("@$(PUIDLE)");
        ((MainActivity) getActivity()).endFragment();
    }

    @Override
    public ArrayList fillMenu() {
        // List order is the contract with click: the option added first arrives as opt 0, and so
        // on up to 3.
        ArrayList menu = new ArrayList();
        addMenuOption(menu, " ", "$(P)btoper$(PIMGHR).bmp");
        addMenuOption(menu, " ", "$(P)btadm$(PIMGHR).bmp");
        addMenuOption(menu, " ", "$(P)bttecn$(PIMGHR).bmp");
        addMenuOption(menu, " ", "$(P)btserv$(PIMGHR).bmp");
        return menu;
    }

    @Override
    public void click(int opt) {
        // An index outside 0 to 3 navigates nowhere, but the fragment still ends below.
        switch (opt) {
            case 0:
                WMLBrowser.go("$(P)vp1.wsc#goKey(113)");
                break;
            case 1:
                WMLBrowser.go("$(P)vp1.wsc#goKey(114)");
                break;
            case 2:
                WMLBrowser.go("$(P)vp1.wsc#goKey(115)");
                break;
            case 3:
                WMLBrowser.go("$(P)vp1.wsc#goKey(117)");
                break;
        }
        ((MainActivity) getActivity()).endFragment();
    }

    @Override
    public void fillTitle() {
        setTitleText(WMLBrowser.substVar("\n", "var"));
        // The title and the cancel button are set up together, so this card always offers a way
        // back through cancelClick.
        enableCancelButton();
    }

}
