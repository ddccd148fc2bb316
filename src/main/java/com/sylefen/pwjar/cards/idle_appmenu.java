/*
 * Shows a fixed 24-entry application menu whose labels and destinations are all read from numbered
 * browser variables. A touch or a keypad press yields an index, which selects both a download
 * reference and a URL variable. The choice is handed to the browser, and the fragment is
 * dismissed. fillTitle publishes WAKIDL as VWKIDL and takes the heading from vTitle.
 */
package com.sylefen.pwjar.cards;

import com.sylefen.pwjar.fragments.FragmentMenu;
import com.renmevik.wmlsjava.WMLBrowser;

import java.util.ArrayList;

public class idle_appmenu extends FragmentMenu {
    @Override
    public ArrayList fillMenu() {
        // Entries are added in order, so list position N is the index that click receives for
        // vAppLabelN. All 24 are added unconditionally, whatever each label substitutes to.
        ArrayList opcion = new ArrayList();

        addMenuOption(opcion, WMLBrowser.substVar("$(vAppLabel0)", "var"), "");
        addMenuOption(opcion, WMLBrowser.substVar("$(vAppLabel1)", "var"), "");
        addMenuOption(opcion, WMLBrowser.substVar("$(vAppLabel2)", "var"), "");
        addMenuOption(opcion, WMLBrowser.substVar("$(vAppLabel3)", "var"), "");

        addMenuOption(opcion, WMLBrowser.substVar("$(vAppLabel4)", "var"), "");
        addMenuOption(opcion, WMLBrowser.substVar("$(vAppLabel5)", "var"), "");
        addMenuOption(opcion, WMLBrowser.substVar("$(vAppLabel6)", "var"), "");
        addMenuOption(opcion, WMLBrowser.substVar("$(vAppLabel7)", "var"), "");
        addMenuOption(opcion, WMLBrowser.substVar("$(vAppLabel8)", "var"), "");
        addMenuOption(opcion, WMLBrowser.substVar("$(vAppLabel9)", "var"), "");

        addMenuOption(opcion, WMLBrowser.substVar("$(vAppLabel10)", "var"), "");
        addMenuOption(opcion, WMLBrowser.substVar("$(vAppLabel11)", "var"), "");
        addMenuOption(opcion, WMLBrowser.substVar("$(vAppLabel12)", "var"), "");
        addMenuOption(opcion, WMLBrowser.substVar("$(vAppLabel13)", "var"), "");
        addMenuOption(opcion, WMLBrowser.substVar("$(vAppLabel14)", "var"), "");

        addMenuOption(opcion, WMLBrowser.substVar("$(vAppLabel15)", "var"), "");
        addMenuOption(opcion, WMLBrowser.substVar("$(vAppLabel16)", "var"), "");
        addMenuOption(opcion, WMLBrowser.substVar("$(vAppLabel17)", "var"), "");
        addMenuOption(opcion, WMLBrowser.substVar("$(vAppLabel18)", "var"), "");
        addMenuOption(opcion, WMLBrowser.substVar("$(vAppLabel19)", "var"), "");

        addMenuOption(opcion, WMLBrowser.substVar("$(vAppLabel20)", "var"), "");
        addMenuOption(opcion, WMLBrowser.substVar("$(vAppLabel21)", "var"), "");
        addMenuOption(opcion, WMLBrowser.substVar("$(vAppLabel22)", "var"), "");
        addMenuOption(opcion, WMLBrowser.substVar("$(vAppLabel23)", "var"), "");

        return opcion;
    }

    @Override
    public void click(int opcion) {

        // Each case pairs index N with vAppUrlDwldN and vAppUrlN. For example, touching the sixth
        // entry gives index 5, so vAppUrlDwld is set to "$(vAppUrlDwld5)" and go receives
        // "$(vAppUrl5)".
        switch (opcion) {

            case 0:
                // The entry's download reference goes into the one shared variable vAppUrlDwld
                // before go is called, so the code reached by the navigation sees the value for
                // the chosen entry rather than one left from an earlier choice.
                WMLBrowser.setVar("vAppUrlDwld", "$(vAppUrlDwld0)");
                WMLBrowser.go("$(vAppUrl0)");
                break;
            case 1:
                WMLBrowser.setVar("vAppUrlDwld", "$(vAppUrlDwld1)");
                WMLBrowser.go("$(vAppUrl1)");
                break;
            case 2:
                WMLBrowser.setVar("vAppUrlDwld", "$(vAppUrlDwld2)");
                WMLBrowser.go("$(vAppUrl2)");
                break;
            case 3:
                WMLBrowser.setVar("vAppUrlDwld", "$(vAppUrlDwld3)");
                WMLBrowser.go("$(vAppUrl3)");
                break;
            case 4:
                WMLBrowser.setVar("vAppUrlDwld", "$(vAppUrlDwld4)");
                WMLBrowser.go("$(vAppUrl4)");
                break;
            case 5:
                WMLBrowser.setVar("vAppUrlDwld", "$(vAppUrlDwld5)");
                WMLBrowser.go("$(vAppUrl5)");
                break;
            case 6:
                WMLBrowser.setVar("vAppUrlDwld", "$(vAppUrlDwld6)");
                WMLBrowser.go("$(vAppUrl6)");
                break;
            case 7:
                WMLBrowser.setVar("vAppUrlDwld", "$(vAppUrlDwld7)");
                WMLBrowser.go("$(vAppUrl7)");
                break;
            case 8:
                WMLBrowser.setVar("vAppUrlDwld", "$(vAppUrlDwld8)");
                WMLBrowser.go("$(vAppUrl8)");
                break;
            case 9:
                WMLBrowser.setVar("vAppUrlDwld", "$(vAppUrlDwld9)");
                WMLBrowser.go("$(vAppUrl9)");
                break;
            case 10:
                WMLBrowser.setVar("vAppUrlDwld", "$(vAppUrlDwld10)");
                WMLBrowser.go("$(vAppUrl10)");
                break;
            case 11:
                WMLBrowser.setVar("vAppUrlDwld", "$(vAppUrlDwld11)");
                WMLBrowser.go("$(vAppUrl11)");
                break;
            case 12:
                WMLBrowser.setVar("vAppUrlDwld", "$(vAppUrlDwld12)");
                WMLBrowser.go("$(vAppUrl12)");
                break;
            case 13:
                WMLBrowser.setVar("vAppUrlDwld", "$(vAppUrlDwld13)");
                WMLBrowser.go("$(vAppUrl13)");
                break;
            case 14:
                WMLBrowser.setVar("vAppUrlDwld", "$(vAppUrlDwld14)");
                WMLBrowser.go("$(vAppUrl14)");
                break;
            case 15:
                WMLBrowser.setVar("vAppUrlDwld", "$(vAppUrlDwld15)");
                WMLBrowser.go("$(vAppUrl15)");
                break;
            case 16:
                WMLBrowser.setVar("vAppUrlDwld", "$(vAppUrlDwld16)");
                WMLBrowser.go("$(vAppUrl16)");
                break;
            case 17:
                WMLBrowser.setVar("vAppUrlDwld", "$(vAppUrlDwld17)");
                WMLBrowser.go("$(vAppUrl17)");
                break;
            case 18:
                WMLBrowser.setVar("vAppUrlDwld", "$(vAppUrlDwld18)");
                WMLBrowser.go("$(vAppUrl18)");
                break;
            case 19:
                WMLBrowser.setVar("vAppUrlDwld", "$(vAppUrlDwld19)");
                WMLBrowser.go("$(vAppUrl19)");
                break;
            case 20:
                WMLBrowser.setVar("vAppUrlDwld", "$(vAppUrlDwld20)");
                WMLBrowser.go("$(vAppUrl20)");
                break;
            case 21:
                WMLBrowser.setVar("vAppUrlDwld", "$(vAppUrlDwld21)");
                WMLBrowser.go("$(vAppUrl21)");
                break;
            case 22:
                WMLBrowser.setVar("vAppUrlDwld", "$(vAppUrlDwld22)");
                WMLBrowser.go("$(vAppUrl22)");
                break;
            case 23:
                WMLBrowser.setVar("vAppUrlDwld", "$(vAppUrlDwld23)");
                WMLBrowser.go("$(vAppUrl23)");
                break;

            // An index below 0 or above 23 matches no entry, so vAppUrlDwld keeps its previous
            // value and no navigation happens, but the fragment is still dismissed.
            default:
                break;
        }
        //Dissmiss
        ((MainActivity)getActivity()).endFragment();
    }

    @Override
    public void softKeyboardOnKey(int key) {
        // Only keys in arrayAccessKey are handled. The key number is used directly as the menu
        // index, so key 3 runs case 3 and opens the fourth application. The key is also stored in
        // the user* variables for the browser side.
        if (arrayAccessKey.contains(key)) {
            WMLBrowser.setVar("userevent", "keypad");
            WMLBrowser.setVar("userkey", key + "");
            WMLBrowser.setVar("userkeynum", key + "");

            click(key);
        }
    }

    @Override
    public void fillTitle() {
        // The value of WAKIDL is copied into VWKIDL before the title is drawn, each time this menu
        // is filled.
        WMLBrowser.setVar("VWKIDL", "$(WAKIDL)");

        setTitleText(WMLBrowser.substVar("$(vTitle)", "var"));
    }
}
