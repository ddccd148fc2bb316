/*
 * Builds the top-level maintenance menu. fillMenu lists seven entries whose labels come from
 * WMLBrowser variables. click maps the chosen position to a card or mam.wmlsc function and then
 * closes the fragment. softKeyboardOnKey lets a keypad key act as a position.
 */
package com.sylefen.pwjar.cards;

import com.sylefen.pwjar.fragments.FragmentMenu;
import com.renmevik.wmlsjava.WMLBrowser;

import java.util.ArrayList;

public class mam_menu extends FragmentMenu {

    @Override
    public ArrayList fillMenu() {
        // Entry order matters because click treats positions 0 to 6 as these seven additions in
        // this order.
        ArrayList menuItens = new ArrayList();

        addMenuOption(menuItens, WMLBrowser.substVar("1.$(vMsgConfig)","var"),"");
        addMenuOption(menuItens, WMLBrowser.substVar("2.$(vMsgAlterarSenha)","var"),"");
        addMenuOption(menuItens, WMLBrowser.substVar("3.$(vMsgMenuTecnico)","var"),"");
        addMenuOption(menuItens, WMLBrowser.substVar("4.$(vMsgVersoes)","var"),"");
        addMenuOption(menuItens, WMLBrowser.substVar("5.$(vMsgTelecarga)","var"),"");
        addMenuOption(menuItens, WMLBrowser.substVar("6.$(vMsgSair)","var"),"");
        // This label is the whole value of vShowBackToAppOption, with no number prefix, so its
        // text is set entirely by the script side.
        addMenuOption(menuItens, WMLBrowser.substVar("$(vShowBackToAppOption)","var"),"");

        return menuItens;
    }

    @Override
    public void click(int pos) {
        switch (pos) {
            case 0:
                WMLBrowser.go("#config");
                break;
            case 1: {
                WMLBrowser.go("#altSenha");
                break;
            }
            case 2: {
                WMLBrowser.go("#login2$(WATEOK)");
                break;
            }
            case 3: {
                WMLBrowser.go("$(P)mam.wmlsc#versoes()");
                break;
            }
            case 4: {
                WMLBrowser.go("$(P)mam.wmlsc#telecarga()");
                break;
            }
            case 5: {
                WMLBrowser.go("$(VWGO)");
                break;
            }
            case 6: {
                WMLBrowser.go("$(vShowBackToAppOptionURL)");
                break;
            }
            default:
                break;
        }
        ((MainActivity) getActivity()).endFragment();
    }

    @Override
    public void softKeyboardOnKey(int key) {
        // Only keys listed in arrayAccessKey are handled. The key value itself is passed to click
        // as the position, so key 3 opens the versions function just as tapping the fourth entry
        // does.
        if (arrayAccessKey.contains(key)) {
            WMLBrowser.setVar("userevent","keypad");
            WMLBrowser.setVar("userkey",""+key);
            WMLBrowser.setVar("userkeynum",""+key);
            click(key);
        }
    }

    @Override
    public void fillTitle() {
        // The back target is stored as the reference $(VWGO), the same target the Sair entry at
        // position 5 goes to.
        WMLBrowser.setVar("VWBACK","$(VWGO)");
        WMLBrowser.setVar("VWKIDL", "$(WAKIDL)");
        setTitleText(WMLBrowser.substVar("$(WTITLE)","var"));
    }

}
