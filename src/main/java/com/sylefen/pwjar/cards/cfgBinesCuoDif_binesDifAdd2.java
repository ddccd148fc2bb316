/*
 * Group menu for adding a bin. Choosing Grupo 0, 1 or 2 stores that digit in input_var_2, runs
 * addBinCuoDif in sistema.wsc and then closes the fragment.
 */
package com.sylefen.pwjar.cards;

import com.sylefen.pwjar.fragments.FragmentMenu;
import com.renmevik.wmlsjava.WMLBrowser;

import java.util.ArrayList;

public class cfgBinesCuoDif_binesDifAdd2 extends FragmentMenu {

    public ArrayList fillMenu() {
        ArrayList menu = new ArrayList();
        addMenuOption(menu, "Grupo 0", "");
        addMenuOption(menu, "Grupo 1", "");
        addMenuOption(menu, "Grupo 2", "");
        return menu;
    }

    /**
     * An index other than 0 to 2 matches no case, so nothing is stored or navigated, yet the
     * fragment is still ended.
     */
    public void click(int index) {
        switch (index) {
        case 0:
            WMLBrowser.setVar("input_var_2", "0");
            WMLBrowser.go("$(P)sistema.wsc#addBinCuoDif()");
            break;
        case 1:
            WMLBrowser.setVar("input_var_2", "1");
            WMLBrowser.go("$(P)sistema.wsc#addBinCuoDif()");
            break;
        case 2:
            WMLBrowser.setVar("input_var_2", "2");
            WMLBrowser.go("$(P)sistema.wsc#addBinCuoDif()");
        }
        ((MainActivity)getActivity()).endFragment();
    }

    /**
     * A key found in arrayAccessKey is recorded in userevent, userkey and userkeynum and then used
     * directly as the menu index, so key 1 picks Grupo 1.
     */
    public void softKeyboardOnKey(int key) {
        if (arrayAccessKey.contains(key)) {
            WMLBrowser.setVar("userevent", "keypad");
            WMLBrowser.setVar("userkey", (new StringBuilder()).append(key).toString());
            WMLBrowser.setVar("userkeynum", (new StringBuilder()).append(key).toString());
            click(key);
        }
    }

    public void fillTitle() {
        setTitleText(WMLBrowser.substVar("AGREGAR BIN DIF\nINGRESE BIN:", "var"));
    }
}
