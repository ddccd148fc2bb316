/*
 * Shows the "ERRO" message card with OK and Cancel buttons. OK closes the fragment without
 * navigating anywhere. Cancel navigates to VWHOME with a leading @ before closing. With an empty
 * menu, click only closes the fragment.
 */
package com.sylefen.pwjar.cards;

import com.sylefen.pwjar.fragments.FragmentMenu;
import com.renmevik.wmlsjava.WMLBrowser;

import java.util.ArrayList;

public class prrorpt_printer extends FragmentMenu
{
    @Override
    public void okClick() {
        ((MainActivity)getActivity()).endFragment();
    }

    @Override
    public void cancelClick() {
        WMLBrowser.go("@$(VWHOME)");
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
        enableCancelButton();
    }
}
