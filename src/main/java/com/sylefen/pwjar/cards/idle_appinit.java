/*
 * Builds a two-entry menu whose labels come from the substituted browser variables vAppInitTitle1
 * and vAppInitTitle2. Choosing an entry by touch or by keypad navigates the WML browser, and the
 * fragment is then closed through the hosting activity.
 */
package com.sylefen.pwjar.cards;

import com.sylefen.pwjar.fragments.FragmentMenu;
import com.renmevik.wmlsjava.WMLBrowser;

import java.util.ArrayList;

public class idle_appinit extends FragmentMenu {
    @Override
    public ArrayList fillMenu() {
        ArrayList opcion = new ArrayList();

        addMenuOption(opcion, WMLBrowser.substVar("1.$(vAppInitTitle1)", "var"), "");
        addMenuOption(opcion, WMLBrowser.substVar("2.$(vAppInitTitle2)", "var"), "");

        return opcion;
    }

    @Override
    public void click(int opcion) {

        // Index 0 requests a full reload through the pwmam scheme, and index 1 runs the login card
        // function. Any other index navigates nowhere, but the fragment is still dismissed after
        // the switch.
        switch (opcion) {

            case 0:
                WMLBrowser.go("pwmam://POSWEB?action=reloadAll");
                break;

            case 1:
                WMLBrowser.go("$(P)mam.wmlsc#goLoginCard()");
                break;

            default:
                break;
        }
        //Dissmiss
        ((MainActivity)getActivity()).endFragment();
    }

    @Override
    public void softKeyboardOnKey(int key) {
        // The key value itself becomes the click index, after it is recorded in userevent, userkey
        // and userkeynum, so key 1 selects index 1.
        if (arrayAccessKey.contains(key)) {
            WMLBrowser.setVar("userevent", "keypad");
            WMLBrowser.setVar("userkey", key + "");
            WMLBrowser.setVar("userkeynum", key + "");

            click(key);
        }
    }

    @Override
    public void fillTitle() {
        setTitleText(WMLBrowser.substVar("$(WTITLE)", "var"));
    }
}
