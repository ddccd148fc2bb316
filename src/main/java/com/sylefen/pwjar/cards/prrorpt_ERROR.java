/*
 * Shows an error card titled "ERRO" above the errorMsg substitution, with only an OK button. OK
 * navigates to the card named by VWHOME and closes the fragment. The menu is empty, so click only
 * closes.
 */
package com.sylefen.pwjar.cards;

import com.sylefen.pwjar.fragments.FragmentMenu;
import com.renmevik.wmlsjava.WMLBrowser;

import java.util.ArrayList;

public class prrorpt_ERROR extends FragmentMenu
{
    @Override
    public void okClick() {
        WMLBrowser.go("$(VWHOME)");
        ((MainActivity)getActivity()).endFragment();
    }

    @Override
    public ArrayList fillMenu()
    {
        ArrayList menu_items = new ArrayList<String>();
        return menu_items;
    }

    @Override
    public void click(int component)
    {
        ((MainActivity)getActivity()).endFragment();
    }

    @Override
    public void fillTitle()
    {
        setTitleText(WMLBrowser.substVar("ERRO\n$errorMsg", "var"));
        enableOkButton();
    }
}
