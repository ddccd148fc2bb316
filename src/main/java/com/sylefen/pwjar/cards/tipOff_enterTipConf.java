package com.sylefen.pwjar.cards;

import com.sylefen.pwjar.fragments.FragmentMenu;
import com.renmevik.wmlsjava.WMLBrowser;

import java.util.ArrayList;

/**
 * Two-item menu confirming a tip that exceeds the vPercTipOri percentage. Item 0 sets vTipConf to
 * 1 and item 1 sets it to 2, and both then run valEnterTipConf in tipOff.wsc. Keys found in
 * arrayAccessKey are recorded as keypad events and handed to click.
 */
public class tipOff_enterTipConf extends FragmentMenu {
    @Override
    public ArrayList fillMenu() {
        ArrayList itemsMenu = new ArrayList();
        addMenuOption(itemsMenu, "-SI", "");
        addMenuOption(itemsMenu, "-NO", "");
        return itemsMenu;
    }

    @Override
    public void click(int menuID) {
        // Any other menuID leaves vTipConf unchanged and runs no script, but the fragment still
        // ends.
        switch (menuID) {
            case 0:
                WMLBrowser.setVar("vTipConf", "1");
                WMLBrowser.go("$(P)tipOff.wsc#valEnterTipConf()");
                break;
            case 1:
                WMLBrowser.setVar("vTipConf", "2");
                WMLBrowser.go("$(P)tipOff.wsc#valEnterTipConf()");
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
            // The key code is used directly as the menu index, so only codes 0 and 1 change
            // vTipConf.
            click(keyCode);
        }
    }

    @Override
    public void fillTitle() {
        setTitleText(WMLBrowser.substVar("PROPINA\nEXCEDE $(vPercTipOri) %", "var"));
    }
}
