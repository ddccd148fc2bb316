/*
 * Deletion menu of twenty entries whose labels come from substituting bdop1 through bdop20.
 * Selecting the entry at zero-based index n navigates to the URL held in vBdUrlOption(n+1). Labels
 * are substituted when fillMenu builds the list, so they show the variables' values at that
 * moment. The softkey handler feeds keys straight into the same click dispatch, and every call to
 * click ends by closing the fragment.
 */
package com.sylefen.pwjar.cards;

import com.sylefen.pwjar.fragments.FragmentMenu;
import com.renmevik.wmlsjava.WMLBrowser;

import java.util.ArrayList;

public class cfgBinesCuoDif_binesDifDel1 extends FragmentMenu {

    /**
     * Entry order matters here. bdopK sits at position K-1, and click maps that position back to
     * vBdUrlOptionK; reordering these lines would pair labels with the wrong URLs.
     */
    public ArrayList fillMenu() {
        ArrayList menu = new ArrayList();
        addMenuOption(menu, WMLBrowser.substVar("$(bdop1)", "var"), "");
        addMenuOption(menu, WMLBrowser.substVar("$(bdop2)", "var"), "");
        addMenuOption(menu, WMLBrowser.substVar("$(bdop3)", "var"), "");
        addMenuOption(menu, WMLBrowser.substVar("$(bdop4)", "var"), "");
        addMenuOption(menu, WMLBrowser.substVar("$(bdop5)", "var"), "");
        addMenuOption(menu, WMLBrowser.substVar("$(bdop6)", "var"), "");
        addMenuOption(menu, WMLBrowser.substVar("$(bdop7)", "var"), "");
        addMenuOption(menu, WMLBrowser.substVar("$(bdop8)", "var"), "");
        addMenuOption(menu, WMLBrowser.substVar("$(bdop9)", "var"), "");
        addMenuOption(menu, WMLBrowser.substVar("$(bdop10)", "var"), "");
        addMenuOption(menu, WMLBrowser.substVar("$(bdop11)", "var"), "");
        addMenuOption(menu, WMLBrowser.substVar("$(bdop12)", "var"), "");
        addMenuOption(menu, WMLBrowser.substVar("$(bdop13)", "var"), "");
        addMenuOption(menu, WMLBrowser.substVar("$(bdop14)", "var"), "");
        addMenuOption(menu, WMLBrowser.substVar("$(bdop15)", "var"), "");
        addMenuOption(menu, WMLBrowser.substVar("$(bdop16)", "var"), "");
        addMenuOption(menu, WMLBrowser.substVar("$(bdop17)", "var"), "");
        addMenuOption(menu, WMLBrowser.substVar("$(bdop18)", "var"), "");
        addMenuOption(menu, WMLBrowser.substVar("$(bdop19)", "var"), "");
        addMenuOption(menu, WMLBrowser.substVar("$(bdop20)", "var"), "");
        return menu;
    }

    /**
     * Each case adds one to the index: index 0 goes to vBdUrlOption1 and index 19 to
     * vBdUrlOption20. An index outside 0 to 19 navigates nowhere, but the fragment is still ended
     * below.
     */
    public void click(int index) {
        switch (index) {
        case 0:
            WMLBrowser.go("$(vBdUrlOption1)");
            break;
        case 1:
            WMLBrowser.go("$(vBdUrlOption2)");
            break;
        case 2:
            WMLBrowser.go("$(vBdUrlOption3)");
            break;
        case 3:
            WMLBrowser.go("$(vBdUrlOption4)");
            break;
        case 4:
            WMLBrowser.go("$(vBdUrlOption5)");
            break;
        case 5:
            WMLBrowser.go("$(vBdUrlOption6)");
            break;
        case 6:
            WMLBrowser.go("$(vBdUrlOption7)");
            break;
        case 7:
            WMLBrowser.go("$(vBdUrlOption8)");
            break;
        case 8:
            WMLBrowser.go("$(vBdUrlOption9)");
            break;
        case 9:
            WMLBrowser.go("$(vBdUrlOption10)");
            break;
        case 10:
            WMLBrowser.go("$(vBdUrlOption11)");
            break;
        case 11:
            WMLBrowser.go("$(vBdUrlOption12)");
            break;
        case 12:
            WMLBrowser.go("$(vBdUrlOption13)");
            break;
        case 13:
            WMLBrowser.go("$(vBdUrlOption14)");
            break;
        case 14:
            WMLBrowser.go("$(vBdUrlOption15)");
            break;
        case 15:
            WMLBrowser.go("$(vBdUrlOption16)");
            break;
        case 16:
            WMLBrowser.go("$(vBdUrlOption17)");
            break;
        case 17:
            WMLBrowser.go("$(vBdUrlOption18)");
            break;
        case 18:
            WMLBrowser.go("$(vBdUrlOption19)");
            break;
        case 19:
            WMLBrowser.go("$(vBdUrlOption20)");
            break;
        }
        ((MainActivity)getActivity()).endFragment();
    }

    /**
     * A key listed in arrayAccessKey is stored as a keypad event in userevent, userkey and
     * userkeynum and then treated as the menu index, so key 3 opens vBdUrlOption4.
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
        setTitleText(WMLBrowser.substVar("ELIM BIN CUOT DI\nELIMINAR", "var"));
    }
}
