/*
 * Shows a menu card with a blank title and no items, whose only button is Cancel. Cancel navigates
 * to the IpCancel target and closes the fragment, and a click on any item just closes it.
 */
package com.sylefen.pwjar.cards;

import com.sylefen.pwjar.fragments.FragmentMenu;
import com.renmevik.wmlsjava.WMLBrowser;

import java.util.ArrayList;

public class ppcllbks_core_ipmenu extends FragmentMenu
{
    @Override
    public void cancelClick()
    {
        WMLBrowser.go("@@IpCancel");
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
        setTitleText(" ");
        enableCancelButton();
    }
}
