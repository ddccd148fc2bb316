/*
 * Idle menu titled with $(WTITLE) and offering one entry, "1." plus the value of vAppConfigTitle.
 * Choosing index 0 by tap, or an accepted key code 0, calls mam.wmlsc#goLoginCard().
 */
package com.sylefen.pwjar.cards;

import com.sylefen.pwjar.fragments.FragmentMenu;
import com.renmevik.wmlsjava.WMLBrowser;

import java.util.ArrayList;

public class idle_appconfig extends FragmentMenu {

    @Override
    public void fillTitle() {
        String aux;
        aux = WMLBrowser.substVar("$(WTITLE)", "var");
        setTitleText(aux);
    }

    @Override
    public ArrayList fillMenu() {
        ArrayList array = new ArrayList<>();
        // substVar resolves the variable when the menu is filled, so a later change to
        // vAppConfigTitle shows only after a refill.
        addMenuOption(array, WMLBrowser.substVar("1.$(vAppConfigTitle)",  "var"), "");

        return array;
    }

    @Override
    public void softKeyboardOnKey(int keyCode){
        if (arrayAccessKey.contains(keyCode)) {
            WMLBrowser.setVar("userevent","keypad" );
            WMLBrowser.setVar("userkey","" + (keyCode));
            WMLBrowser.setVar("userkeynum","" + (keyCode));
            click(keyCode);
        }
    }

    @Override
    public void click(int optionNum) {
        // Any other index skips the jump but still ends the fragment.
        if (optionNum == 0)
            WMLBrowser.go("$(P)mam.wmlsc#goLoginCard()");

        ((MainActivity)getActivity()).endFragment();
    }
}
