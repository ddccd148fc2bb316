/*
 * A one-entry variant of the serial type menu: its only option sets vSerialType to ECR and
 * continues to #configSerialRate0, the same rate chain the full type menu uses.
 */
package com.sylefen.pwjar.cards;

import com.sylefen.pwjar.fragments.FragmentMenu;
import com.renmevik.wmlsjava.WMLBrowser;

import java.util.ArrayList;

public class mam_configSerialTypeMR extends FragmentMenu {

    @Override
    public ArrayList fillMenu() {
        ArrayList arrayList = new ArrayList();

        addMenuOption(arrayList, WMLBrowser.substVar("1.$(vMsgCashRegister)", "var"), "");
        return arrayList;
    }

    @Override
    public void click(int position) {
        switch (position) {
            case 0:
                WMLBrowser.setVar("vSerialType", "ECR");
                WMLBrowser.go("$(vNext)");
                break;

            // Any other position only closes the fragment, and vSerialType keeps its previous
            // value.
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
