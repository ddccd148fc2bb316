/*
 * Acts as a pass-through card: when its title is filled, it navigates to the card named by
 * vASIGNATURE and closes itself.
 */
package com.sylefen.pwjar.cards;

import com.sylefen.pwjar.fragments.FragmentIdle;
import com.renmevik.wmlsjava.WMLBrowser;

public class repSale_printFirma extends FragmentIdle
{
    @Override
    public void fillTitle()
    {
        WMLBrowser.go("$(vASIGNATURE)");
        ((MainActivity)getActivity()).endFragment();
    }
}
