/*
 * Starts serial configuration by choosing a device type, stored in vSerialType as -, BARC, KEYB,
 * PINC or GEN. Three choices continue to #configSerialRate0 through vNext, which fillTitle sets.
 * The disabled choice instead jumps to the endConfigSerial script and the pinpad choice to
 * abreConfigPP, so both skip the rate cards.
 */
package com.sylefen.pwjar.cards;

import com.sylefen.pwjar.fragments.FragmentMenu;
import com.renmevik.wmlsjava.WMLBrowser;

import java.util.ArrayList;

public class mam_configSerialType extends FragmentMenu {

    @Override
    public ArrayList fillMenu() {
        ArrayList arrayList = new ArrayList();

        addMenuOption(arrayList, WMLBrowser.substVar("1.$(vMsgDesativado)", "var"), "");
        addMenuOption(arrayList, WMLBrowser.substVar("2.$(vMsgBarcode)", "var"), "");
        addMenuOption(arrayList, WMLBrowser.substVar("3.$(vMsgKeyboard)", "var"), "");
        // Unlike the other labels, this one is fixed text and is not substituted from a message
        // variable.
        addMenuOption(arrayList, "4.PINPAD EXT", "");
        addMenuOption(arrayList, WMLBrowser.substVar("5.$(vMsgGenerico)", "var"), "");
        return arrayList;
    }

    @Override
    public void click(int position) {
        switch (position) {
            case 0:
                // Even the disabled choice writes a marker value, so vSerialType is set before
                // endConfigSerial runs.
                WMLBrowser.setVar("vSerialType", "-");
                WMLBrowser.go("$(P)mam.wmlsc#endConfigSerial()");
                break;
            case 1:
                WMLBrowser.setVar("vSerialType", "BARC");
                WMLBrowser.go("$(vNext)");
                break;
            case 2:
                WMLBrowser.setVar("vSerialType", "KEYB");
                WMLBrowser.go("$(vNext)");
                break;
            case 3:
                WMLBrowser.setVar("vSerialType", "PINC");
                WMLBrowser.go("$(P)mam.wmlsc#abreConfigPP()");
                break;
            case 4:
                WMLBrowser.setVar("vSerialType", "GEN");
                WMLBrowser.go("$(vNext)");
                break;
            // Unknown positions leave vSerialType unchanged and only close the fragment.
            default:
                break;
        }
        ((MainActivity) getActivity()).endFragment();
    }

    @Override
    public void fillTitle() {
        WMLBrowser.setVar("vNext", "#configSerialRate0");
        setTitleText(WMLBrowser.substVar("$(WTITLE)", "var"));
    }
}
