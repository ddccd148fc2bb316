/*
 * Three-option menu for deferred plans whose labels come from daysLabelShare1 to daysLabelShare3.
 * Position n (0 to 2) copies the matching optDiffShare and daysDiffShare references into
 * vDiffShareOpt and daysDiffShare before redirFromShare runs.
 */
package com.sylefen.pwjar.cards;

import com.sylefen.pwjar.fragments.FragmentMenu;
import com.renmevik.wmlsjava.WMLBrowser;

import java.util.ArrayList;

public class sale_enterNumDiffShare extends FragmentMenu {

    public ArrayList fillMenu() {
        ArrayList menu = new ArrayList<ArrayList<String>>();
        addMenuOption(menu, WMLBrowser.substVar( "$(daysLabelShare1)", "var" ), "");
        addMenuOption(menu, WMLBrowser.substVar( "$(daysLabelShare2)", "var" ), "");
        addMenuOption(menu, WMLBrowser.substVar( "$(daysLabelShare3)", "var" ), "");
        return menu;
    }

    public void click(int position) {
        switch (position) {
            case 0:
                // The values are stored as literal $(...) references, not substituted. For
                // example, picking the second row stores "$(optDiffShare2)" and
                // "$(daysDiffShare2)".
                WMLBrowser.setVar("vDiffShareOpt", "$(optDiffShare1)");
                WMLBrowser.setVar("daysDiffShare", "$(daysDiffShare1)");
                WMLBrowser.go("$(P)sale.wsc#redirFromShare()");
                break;
            case 1:
                WMLBrowser.setVar("vDiffShareOpt", "$(optDiffShare2)");
                WMLBrowser.setVar("daysDiffShare", "$(daysDiffShare2)");
                WMLBrowser.go("$(P)sale.wsc#redirFromShare()");
                break;
            case 2:
                WMLBrowser.setVar("vDiffShareOpt", "$(optDiffShare3)");
                WMLBrowser.setVar("daysDiffShare", "$(daysDiffShare3)");
                WMLBrowser.go("$(P)sale.wsc#redirFromShare()");
                break;
        }
        ((MainActivity) getActivity()).endFragment();
    }

    public void softKeyboardOnKey(int num) {
        // A key press reaches click only when arrayAccessKey contains that key, which then acts as
        // the row index.
        if (this.arrayAccessKey.contains(num)) {
            WMLBrowser.setVar("userevent", "keypad");
            WMLBrowser.setVar("userkey", "" + num);
            WMLBrowser.setVar("userkeynum", "" + num);
            click(num);
        }
    }

    public void fillTitle() {
        // Both output variables are cleared on each entry.
        WMLBrowser.setVar("vDiffShareOpt", "");
        WMLBrowser.setVar("daysDiffShare", "");
        setTitleText( WMLBrowser.substVar( "$(vSaleTitle2)\nDIFER", "var" ) );
    }

}
