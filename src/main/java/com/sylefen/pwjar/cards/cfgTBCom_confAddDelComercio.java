/*
 * Yes/no confirmation whose title, target URL and displayed commerce come from browser variables.
 * One card therefore serves any step that set vTitleConfAddDelComercio and vUrlConfAddDelComercio
 * before showing it.
 */
package com.sylefen.pwjar.cards;

import com.sylefen.pwjar.fragments.FragmentMenu;
import com.renmevik.wmlsjava.WMLBrowser;

import java.util.ArrayList;

public class cfgTBCom_confAddDelComercio extends FragmentMenu {
    @Override
    public ArrayList fillMenu() {
        ArrayList c = new ArrayList<>();
        addMenuOption(c, " 1- SI", "");
        addMenuOption(c, " 2- NO", "");
        return c;
    }

    @Override
    public void fillTitle() {
        setTitleText(WMLBrowser.substVar("$(vTitleConfAddDelComercio)\n$vLabelConfAddDelComercio\n\t\t\t$vComercio","var"));
    }

    @Override
    public void click(int Opcion) {
        switch (Opcion)
        {
            case 0:
                // SI stores vConfirma as "1" and follows the URL in vUrlConfAddDelComercio. NO
                // stores "0" and returns to menuCargaManual, so the caller's URL only runs on
                // confirmation.
                WMLBrowser.setVar("vConfirma","1");
                WMLBrowser.go("$(vUrlConfAddDelComercio)");
                break;
            case 1:
                WMLBrowser.setVar("vConfirma","0");
                WMLBrowser.go("$(P)menuSist.wml#menuCargaManual");
                break;
        }
        ((MainActivity) getActivity()).endFragment();
    }
}
