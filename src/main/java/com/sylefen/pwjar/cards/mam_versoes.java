/*
 * Shows the versions text held in vMsg under WTITLE. OK and back both lead to goMenuCard in
 * mam.wmlsc, while a menu click only closes because the menu is empty.
 */
package com.sylefen.pwjar.cards;

import com.sylefen.pwjar.fragments.FragmentMenu;
import com.renmevik.wmlsjava.WMLBrowser;

import java.util.ArrayList;

public class mam_versoes extends FragmentMenu {
    @Override
    public void okClick() {
        WMLBrowser.go("$(P)mam.wmlsc#goMenuCard()");
        ((MainActivity) getActivity()).endFragment();
    }

    @Override
    public ArrayList fillMenu() {
        ArrayList menuItens = new ArrayList();
        return menuItens;
    }

    @Override
    public void click(int pos) {
        ((MainActivity) getActivity()).endFragment();
    }

    @Override
    public void fillTitle() {
        WMLBrowser.setVar("VWBACK","$(P)mam.wmlsc#goMenuCard()");
        setTitleText(WMLBrowser.substVar("$(WTITLE)\n$(vMsg)","var"));
        enableOkButton();
    }
}
