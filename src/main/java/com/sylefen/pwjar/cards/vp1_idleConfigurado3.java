/*
 * Card showing a title and a four-entry menu of image-only buttons, where each choice sends the
 * WML browser to a script entry. The order in which fillMenu adds options sets the index that
 * click receives. Cancel and every click call endFragment after navigating, so the card closes
 * whatever was chosen.
 */
package com.sylefen.pwjar.cards;

import com.sylefen.pwjar.fragments.FragmentMenu;
import com.renmevik.wmlsjava.WMLBrowser;

import java.util.ArrayList;

public class vp1_idleConfigurado3 extends FragmentMenu {
    @Override
    public void cancelClick() {
        WMLBrowser.go("@$(PUIDLE)");
        ((MainActivity) getActivity()).endFragment();
    }

    @Override
    public ArrayList fillMenu() {
        ArrayList menu = new ArrayList();
        // Each label is a single space, so the buttons show only their images.
        addMenuOption(menu, " ", "$(P)btoper$(PIMGHR).bmp");
        addMenuOption(menu, " ", "$(P)btadm$(PIMGHR).bmp");
        addMenuOption(menu, " ", "$(P)bttecn$(PIMGHR).bmp");
        addMenuOption(menu, " ", "$(P)btserv$(PIMGHR).bmp");
        return menu;
    }

    @Override
    public void click(int opt) {
        // An index outside 0–3 navigates nowhere, but the fragment is still ended below.
        switch (opt) {
            case 0:
                WMLBrowser.go("$(P)go2.wsc#preparaIniEspecial");
                break;
            case 1:
                WMLBrowser.go("$(P)vp1.wsc#goKey(114)");
                break;
            case 2:
                WMLBrowser.go("$(P)vp1.wsc#goKey(115)");
                break;
            case 3:
                // Option 3 goes to the same script entry as option 0.
                WMLBrowser.go("$(P)go2.wsc#preparaIniEspecial");
                break;
        }
        ((MainActivity) getActivity()).endFragment();
    }

    @Override
    public void fillTitle() {
        setTitleText(WMLBrowser.substVar("\n", "var"));
        enableCancelButton();
    }

}
