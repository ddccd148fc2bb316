/*
 * Shows a menu of 25 commerce entries whose labels come from the browser variables
 * vAnchorComercio1 to vAnchorComercio25, and acts on the one chosen. fillMenu supplies the options
 * and fillTitle the heading. click handles a chosen position, and softKeyboardOnKey sends accepted
 * keypad keys into click. click navigates to the matching vUrlComercioN, records the chosen label
 * in vSelectedCom and closes the fragment through MainActivity. The label, URL and selected-name
 * variables all use an index equal to the menu position plus one.
 */
package com.sylefen.pwjar.cards;

import com.sylefen.pwjar.fragments.FragmentMenu;
import com.renmevik.wmlsjava.WMLBrowser;

import java.util.ArrayList;

public class cfgTBCom_listaComercio extends FragmentMenu {

    /**
     * Builds the options in a fixed order, one for each vAnchorComercioN from 1 to 25, each with
     * an empty second argument. List index p is therefore paired with variable N = p + 1, the same
     * offset that click relies on.
     */
    @Override
    public ArrayList fillMenu()	{
        ArrayList dataList = new ArrayList();
        // substVar resolves each label while the list is built, so a later change to
        // vAnchorComercio1 does not show until fillMenu runs again.
        this.addMenuOption(dataList, WMLBrowser.substVar("$(vAnchorComercio1)", "var"), "");
        this.addMenuOption(dataList, WMLBrowser.substVar("$(vAnchorComercio2)", "var"), "");
        this.addMenuOption(dataList, WMLBrowser.substVar("$(vAnchorComercio3)", "var"), "");
        this.addMenuOption(dataList, WMLBrowser.substVar("$(vAnchorComercio4)", "var"), "");
        this.addMenuOption(dataList, WMLBrowser.substVar("$(vAnchorComercio5)", "var"), "");
        this.addMenuOption(dataList, WMLBrowser.substVar("$(vAnchorComercio6)", "var"), "");
        this.addMenuOption(dataList, WMLBrowser.substVar("$(vAnchorComercio7)", "var"), "");
        this.addMenuOption(dataList, WMLBrowser.substVar("$(vAnchorComercio8)", "var"), "");
        this.addMenuOption(dataList, WMLBrowser.substVar("$(vAnchorComercio9)", "var"), "");
        this.addMenuOption(dataList, WMLBrowser.substVar("$(vAnchorComercio10)", "var"), "");
        this.addMenuOption(dataList, WMLBrowser.substVar("$(vAnchorComercio11)", "var"), "");
        this.addMenuOption(dataList, WMLBrowser.substVar("$(vAnchorComercio12)", "var"), "");
        this.addMenuOption(dataList, WMLBrowser.substVar("$(vAnchorComercio13)", "var"), "");
        this.addMenuOption(dataList, WMLBrowser.substVar("$(vAnchorComercio14)", "var"), "");
        this.addMenuOption(dataList, WMLBrowser.substVar("$(vAnchorComercio15)", "var"), "");
        this.addMenuOption(dataList, WMLBrowser.substVar("$(vAnchorComercio16)", "var"), "");
        this.addMenuOption(dataList, WMLBrowser.substVar("$(vAnchorComercio17)", "var"), "");
        this.addMenuOption(dataList, WMLBrowser.substVar("$(vAnchorComercio18)", "var"), "");
        this.addMenuOption(dataList, WMLBrowser.substVar("$(vAnchorComercio19)", "var"), "");
        this.addMenuOption(dataList, WMLBrowser.substVar("$(vAnchorComercio20)", "var"), "");
        this.addMenuOption(dataList, WMLBrowser.substVar("$(vAnchorComercio21)", "var"), "");
        this.addMenuOption(dataList, WMLBrowser.substVar("$(vAnchorComercio22)", "var"), "");
        this.addMenuOption(dataList, WMLBrowser.substVar("$(vAnchorComercio23)", "var"), "");
        this.addMenuOption(dataList, WMLBrowser.substVar("$(vAnchorComercio24)", "var"), "");
        this.addMenuOption(dataList, WMLBrowser.substVar("$(vAnchorComercio25)", "var"), "");

        return dataList;
    }


    /**
     * Navigates for the chosen position, then stores the label and closes the fragment. Those last
     * two steps run for every position, including any position the switch does not match.
     */
    @Override
    public void click(int position) {
        // Position p opens vUrlComercio(p+1). For example, position 0 opens $(vUrlComercio1) and
        // position 24 opens $(vUrlComercio25). The URL is passed as a $(...) reference and is not
        // run through substVar, unlike the labels.
        switch(position) {
            case 0:
                WMLBrowser.go("$(vUrlComercio1)");
                break;
            case 1:
                WMLBrowser.go("$(vUrlComercio2)");
                break;
            case 2:
                WMLBrowser.go("$(vUrlComercio3)");
                break;
            case 3:
                WMLBrowser.go("$(vUrlComercio4)");
                break;
            case 4:
                WMLBrowser.go("$(vUrlComercio5)");
                break;
            case 5:
                WMLBrowser.go("$(vUrlComercio6)");
                break;
            case 6:
                WMLBrowser.go("$(vUrlComercio7)");
                break;
            case 7:
                WMLBrowser.go("$(vUrlComercio8)");
                break;
            case 8:
                WMLBrowser.go("$(vUrlComercio9)");
                break;
            case 9:
                WMLBrowser.go("$(vUrlComercio10)");
                break;
            case 10:
                WMLBrowser.go("$(vUrlComercio11)");
                break;
            case 11:
                WMLBrowser.go("$(vUrlComercio12)");
                break;
            case 12:
                WMLBrowser.go("$(vUrlComercio13)");
                break;
            case 13:
                WMLBrowser.go("$(vUrlComercio14)");
                break;
            case 14:
                WMLBrowser.go("$(vUrlComercio15)");
                break;
            case 15:
                WMLBrowser.go("$(vUrlComercio16)");
                break;
            case 16:
                WMLBrowser.go("$(vUrlComercio17)");
                break;
            case 17:
                WMLBrowser.go("$(vUrlComercio18)");
                break;
            case 18:
                WMLBrowser.go("$(vUrlComercio19)");
                break;
            case 19:
                WMLBrowser.go("$(vUrlComercio20)");
                break;
            case 20:
                WMLBrowser.go("$(vUrlComercio21)");
                break;
            case 21:
                WMLBrowser.go("$(vUrlComercio22)");
                break;
            case 22:
                WMLBrowser.go("$(vUrlComercio23)");
                break;
            case 23:
                WMLBrowser.go("$(vUrlComercio24)");
                break;
            case 24:
                WMLBrowser.go("$(vUrlComercio25)");
                break;
        }

        // Rebuilds the label variable name from the position, so position 3 reads vAnchorComercio4
        // and copies its value into vSelectedCom. This is the label shown at index 3 as long as
        // that variable has not changed since fillMenu ran.
        WMLBrowser.setVar("vSelectedCom", WMLBrowser.getVar("vAnchorComercio" + String.valueOf(position+1)));

        ((MainActivity)this.getActivity()).endFragment();
    }


    /**
     * Acts on a key only when arrayAccessKey contains its code; other keys are ignored here.
     */
    @Override
    public void softKeyboardOnKey(int keyCode) {
        if(this.arrayAccessKey.contains(keyCode)) {
            // These three variables are set before click, so they are already in place when
            // navigation starts. userkey and userkeynum both get the key code as a decimal string.
            WMLBrowser.setVar("userevent", "keypad");
            WMLBrowser.setVar("userkey", "" + keyCode);
            WMLBrowser.setVar("userkeynum", "" + keyCode);
            // The key code itself is used as the menu position, so key code 2 behaves like
            // choosing index 2 and opens $(vUrlComercio3).
            this.click(keyCode);
        }
    }


    /**
     * The heading comes from vTitleListaComercio through the same substVar call used for the
     * labels.
     */
    @Override
    public void fillTitle() {
        this.setTitleText(WMLBrowser.substVar("$(vTitleListaComercio)", "var"));
    }
}
