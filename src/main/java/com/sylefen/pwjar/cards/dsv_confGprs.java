/*
 * Menu of five network entries, each mapped by index to a dsv.wsc#setGprs call with its own
 * lowercase name. Taps reach click, and so do accepted key presses through softKeyboardOnKey.
 */
package com.sylefen.pwjar.cards;

import com.sylefen.pwjar.fragments.FragmentMenu;
import com.renmevik.wmlsjava.WMLBrowser;

import java.util.ArrayList;

public class dsv_confGprs extends FragmentMenu {

    @Override
    public void click(int optionNum) {
        // Indexes 0–4 follow the order of fillMenu; any other index skips the switch and only ends
        // the fragment.
        switch (optionNum) {
            case 0:
                WMLBrowser.go("$(P)dsv.wsc#setGprs('tim')");
                break;
            case 1:
                WMLBrowser.go("$(P)dsv.wsc#setGprs('vivo')");
                break;
            case 2:
                WMLBrowser.go("$(P)dsv.wsc#setGprs('vivo_m2m')");
                break;
            case 3:
                WMLBrowser.go("$(P)dsv.wsc#setGprs('claro')");
                break;
            case 4:
                WMLBrowser.go("$(P)dsv.wsc#setGprs('oi')");
                break;
        }
        ((MainActivity)getActivity()).endFragment();
    }

    @Override
    public void fillTitle() {
        setTitleText("CONF GPRS");
    }

    @Override
    public ArrayList fillMenu() {
        ArrayList array = new ArrayList<>();
        addMenuOption(array," TIM", "");
        addMenuOption(array," VIVO", "");
        addMenuOption(array," VIVO M2M", "");
        addMenuOption(array," CLARO", "");
        addMenuOption(array," OI", "");

        return array;
    }

    @Override
    public void softKeyboardOnKey(int keyCode){
        // The key code is used directly as the option index. Key code 3, if in arrayAccessKey,
        // records the keypad event variables and then selects the fourth entry, setGprs('claro').
        if (arrayAccessKey.contains(keyCode)) {
            WMLBrowser.setVar("userevent","keypad" );
            WMLBrowser.setVar("userkey","" + (keyCode));
            WMLBrowser.setVar("userkeynum","" + (keyCode));
            click(keyCode);
        }
    }
}
