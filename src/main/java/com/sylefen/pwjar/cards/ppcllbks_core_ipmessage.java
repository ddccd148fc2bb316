/*
 * Displays a message card whose title combines vPlgGetCardText and ppMessageText, with an image
 * reference read from ppMessageImage. OK and Cancel both navigate to a Noop target, with one and
 * two leading @ respectively, and then close the fragment.
 */
package com.sylefen.pwjar.cards;

import com.sylefen.pwjar.fragments.FragmentMenu;
import com.renmevik.wmlsjava.WMLBrowser;

import java.util.ArrayList;

public class ppcllbks_core_ipmessage extends FragmentMenu
{
    @Override
    public void okClick() {
        WMLBrowser.go("@Noop");
        ((MainActivity)getActivity()).endFragment();
    }

    @Override
    public void cancelClick() {
        WMLBrowser.go("@@Noop");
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
        // aux passes through getFileMainName and is handed to checkTitleText only after
        // setTitleText has run, so the check sees the final title text.
        String aux = WMLBrowser.substVar(" $(ppMessageImage)", "var");
        aux = getFileMainName(aux);
        setImage();
        setTitleText(WMLBrowser.substVar("\n$(vPlgGetCardText)\n\t\t\t\n\t\t\t$(ppMessageText)\n\n", "var"));
        checkTitleText(aux);
        enableOkButton();
        enableCancelButton();
    }
}
