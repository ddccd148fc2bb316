package com.sylefen.pwjar.cards;

import com.sylefen.pwjar.fragments.FragmentMenu;
import com.renmevik.wmlsjava.WMLBrowser;

import java.util.ArrayList;

/**
 * Two-item menu asking whether to enter another tip. Item 0 sets vNewTip to 1 and item 1 sets it
 * to 2, and both then run valEnterNewTip in tipOff.wsc. Keys found in arrayAccessKey are stored as
 * keypad event variables and passed to click.
 */
public class tipOff_enterNewTip extends FragmentMenu {
    @Override
    public ArrayList fillMenu() {
        ArrayList itemsMenu = new ArrayList();
        addMenuOption(itemsMenu, "-SI", "");
        addMenuOption(itemsMenu, "-NO", "");
        return itemsMenu;
    }

    @Override
    public void click(int menuID) {
        // Any other menuID sets nothing and runs no script, but the fragment still ends.
        switch (menuID) {
            case 0:
                WMLBrowser.setVar("vNewTip", "1");
                WMLBrowser.go("$(P)tipOff.wsc#valEnterNewTip()");
                break;
            case 1:
                WMLBrowser.setVar("vNewTip", "2");
                WMLBrowser.go("$(P)tipOff.wsc#valEnterNewTip()");
                break;
        }
        ((MainActivity)getActivity()).endFragment();
    }

    @Override
    public void softKeyboardOnKey(int keyCode) {
        if(arrayAccessKey.contains(keyCode)){
            WMLBrowser.setVar("userevent", "keypad");
            WMLBrowser.setVar("userkey", "" + keyCode);
            WMLBrowser.setVar("userkeynum", ""+keyCode);
            // The key code itself is used as the menu index, so only codes 0 and 1 reach a case.
            click(keyCode);
        }
    }

    @Override
    public void fillTitle() {
        setTitleText(WMLBrowser.substVar("INGRESO PROPINA\nCAPTURAR OTRA?", "var"));
    }
}
