/*
 * Var/env submenu. Both SET entries open the same #senv card but first store a different target in
 * vGO. The show entries go to #mvar or call dsv.wsc#logvars.
 */
package com.sylefen.pwjar.cards;

import com.sylefen.pwjar.fragments.FragmentMenu;
import com.renmevik.wmlsjava.WMLBrowser;

import java.util.ArrayList;

public class dsv_mvrs extends FragmentMenu {

    @Override
    public void click(int optionNum) {
        switch (optionNum) {
            case 0:
                // The SET VAR entry stores setVar(1) and SET ENV stores setVar(0); dsv_senv jumps
                // to $(vGO), so vGO must be set before the go.
                WMLBrowser.setVar("vGO", "$(P)dsv.wsc#setVar(1)");
                WMLBrowser.go("#senv");
                break;
            case 1:
                WMLBrowser.setVar("vGO", "$(P)dsv.wsc#setVar(0)");
                WMLBrowser.go("#senv");
                break;
            case 2:
                WMLBrowser.go("#mvar");
                break;
            case 3:
                WMLBrowser.go("$(P)dsv.wsc#logvars");
                break;
        }
        ((MainActivity)getActivity()).endFragment();
    }

    @Override
    public void fillTitle() {
        setTitleText("VAR/ENV");
    }

    @Override
    public ArrayList fillMenu() {
        ArrayList array = new ArrayList<>();
        addMenuOption(array, "- SET VAR", "");
        addMenuOption(array, "- SET ENV", "");
        addMenuOption(array, "- MOSTAR VAR", "");
        addMenuOption(array, "- MOSTAR VARS/RS", "");

        return array;
    }

    @Override
    public void softKeyboardOnKey(int keyCode){
        // Key codes select options by index, as in dsv_menuDsv.
        if (arrayAccessKey.contains(keyCode)) {
            WMLBrowser.setVar("userevent","keypad" );
            WMLBrowser.setVar("userkey","" + (keyCode));
            WMLBrowser.setVar("userkeynum","" + (keyCode));
            click(keyCode);
        }
    }
}
