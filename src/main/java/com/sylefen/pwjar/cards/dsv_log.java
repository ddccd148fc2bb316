/*
 * Log submenu with three entries: print the configuration, open the #logv card to edit log values,
 * or call dsv.wsc#log with argument 0.
 */
package com.sylefen.pwjar.cards;

import com.sylefen.pwjar.fragments.FragmentMenu;
import com.renmevik.wmlsjava.WMLBrowser;

import java.util.ArrayList;

public class dsv_log extends FragmentMenu {

    @Override
    public void click(int optionNum) {
        switch (optionNum) {
            case 0:
                WMLBrowser.go("$(P)dsv.wsc#printConfig");
                break;
            case 1:
                // #logv is the dsv_logv card, whose OK calls log(1) after saving its fields.
                WMLBrowser.go("#logv");
                break;
            case 2:
                // The concatenation yields "$(P)dsv.wsc#log(0)".
                WMLBrowser.go("$(P)dsv.wsc#log("+0+")");
                break;
        }
        ((MainActivity)getActivity()).endFragment();
    }

    @Override
    public void fillTitle() {
        setTitleText("LOG");
    }

    @Override
    public ArrayList fillMenu() {
        ArrayList array = new ArrayList<>();
        addMenuOption(array,"- IMPRIMIR CONFIG", "");
        addMenuOption(array,"- ATIVAR", "");
        addMenuOption(array,"- DESATIVAR", "");

        return array;
    }

    @Override
    public void softKeyboardOnKey(int keyCode){
        // Key codes act as option indexes, as in the other dsv menus.
        if (arrayAccessKey.contains(keyCode)) {
            WMLBrowser.setVar("userevent","keypad" );
            WMLBrowser.setVar("userkey","" + (keyCode));
            WMLBrowser.setVar("userkeynum","" + (keyCode));
            click(keyCode);
        }
    }
}
