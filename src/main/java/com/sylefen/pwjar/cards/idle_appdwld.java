/*
 * Download prompt that uses the menu base with an empty list. The title shows vAppDownloadMsg, and
 * OK goes to the URL held in vAppUrlDwld.
 */
package com.sylefen.pwjar.cards;

import com.sylefen.pwjar.fragments.FragmentMenu;
import com.renmevik.wmlsjava.WMLBrowser;

import java.util.ArrayList;

public class idle_appdwld extends FragmentMenu {

    @Override
    public void fillTitle() {
        setTitleText(WMLBrowser.substVar("\n$(vAppDownloadMsg)", "var"));
        enableOkButton();
    }

    @Override
    public void okClick() {
        WMLBrowser.go("$(vAppUrlDwld)");
        ((MainActivity)getActivity()).endFragment();
    }

    @Override
    public ArrayList fillMenu() {
        ArrayList array = new ArrayList<>();
        // No options are added, so only the OK button leads anywhere.
        return array;
    }

    /**
     * Since the list is empty, click does nothing but close the fragment.
     */
    @Override
    public void click(int optionNum) {
        ((MainActivity)getActivity()).endFragment();
    }
}
