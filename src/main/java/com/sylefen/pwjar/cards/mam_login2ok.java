/*
 * Post-login menu of eleven entries: seven run script functions, and four open URLs held in
 * WAGEOURL and WAMTURL1 to WAMTURL3, labelled by WAGEOMENU and WAMTLAB1 to WAMTLAB3. Selection
 * works by list position, from a tap or from a keypad key, and each selection closes the fragment.
 * Back runs goMenuCard.
 */
package com.sylefen.pwjar.cards;

import com.sylefen.pwjar.fragments.FragmentMenu;
import com.renmevik.wmlsjava.WMLBrowser;

import java.util.ArrayList;

public class mam_login2ok extends FragmentMenu {

    @Override
    public ArrayList fillMenu() {
        ArrayList arrayList = new ArrayList();

        // List order defines the positions handled in click, so adding or moving an entry needs
        // the same change to the case numbers there.
        addMenuOption(arrayList, WMLBrowser.substVar(".$(vMsgBuscarTA)", "var"), "");
        addMenuOption(arrayList, WMLBrowser.substVar(".$(vMsgStats)", "var"), "");
        addMenuOption(arrayList, WMLBrowser.substVar(".$(vMsgCerts)", "var"), "");
        addMenuOption(arrayList, WMLBrowser.substVar(".$(vMsgRemoverAplic)", "var"), "");
        addMenuOption(arrayList, WMLBrowser.substVar(".$(vMsgCancTA)", "var"), "");
        addMenuOption(arrayList, WMLBrowser.substVar(".$(vMsgAlterarRelogio)", "var"), "");
        addMenuOption(arrayList, WMLBrowser.substVar(".$(vMsgEnableDLD)", "var"), "");
        // Informativos
        addMenuOption(arrayList, WMLBrowser.substVar("$(WAGEOMENU)", "var"), "");
        addMenuOption(arrayList, WMLBrowser.substVar("$(WAMTLAB1)", "var"), "");
        addMenuOption(arrayList, WMLBrowser.substVar("$(WAMTLAB2)", "var"), "");
        addMenuOption(arrayList, WMLBrowser.substVar("$(WAMTLAB3)", "var"), "");
        return arrayList;
    }

    @Override
    public void click(int position) {
        switch (position) {
            case 0:
                WMLBrowser.go("$(P)idle.wmlsc#goAppTcTa(1)");
                break;
            case 1:
                WMLBrowser.go("$(P)stats.wmlsc#goStats()");
                break;
            case 2:
                WMLBrowser.go("$(P)certs.wmlsc#goCerts()");
                break;
            case 3:
                WMLBrowser.go("$(P)mam.wmlsc#delContexto()");
                break;
            case 4:
                WMLBrowser.go("$(P)mam.wmlsc#cancTA()");
                break;
            case 5:
                WMLBrowser.go("$(P)mam.wmlsc#preparaRelogio()");
                break;
            case 6:
                WMLBrowser.go("$(P)mam.wmlsc#enableDLD()");
                break;
            case 7:
                // The target is a variable reference, so what opens depends on WAGEOURL at the
                // time of the tap.
                WMLBrowser.go("$(WAGEOURL)");
                break;
            case 8:
                WMLBrowser.go("$(WAMTURL1)");
                break;
            case 9:
                WMLBrowser.go("$(WAMTURL2)");
                break;
            case 10:
                WMLBrowser.go("$(WAMTURL3)");
                break;
            default:
                break;
        }
        ((MainActivity) getActivity()).endFragment();
    }

    @Override
    public void softKeyboardOnKey(int accessKey) {
        // Keys outside arrayAccessKey are ignored. An accepted key is recorded in userevent,
        // userkey and userkeynum, then passed straight to click as the position: key 2 selects
        // index 2, the goCerts entry.
        if (arrayAccessKey.contains(accessKey)) {
            WMLBrowser.setVar("userevent", "keypad");
            WMLBrowser.setVar("userkey", accessKey + "");
            WMLBrowser.setVar("userkeynum", accessKey + "");
            click(accessKey);
        }
    }

    @Override
    public void fillTitle() {
        WMLBrowser.setVar("VWBACK", "$(P)mam.wmlsc#goMenuCard()");
        setTitleText(WMLBrowser.substVar("$(WTITLE)", "var"));
    }
}
