/*
 * Idle card that, as soon as its title is filled, starts the posemerg script and closes itself.
 */
package com.sylefen.pwjar.cards;

import com.sylefen.pwjar.fragments.FragmentIdle;
import com.renmevik.wmlsjava.WMLBrowser;

public class vp1_posemerg extends FragmentIdle {
    @Override
    public void fillTitle() {
        WMLBrowser.go("$(P)posemerg.wsc#start()");
        ((MainActivity)getActivity()).endFragment();
    }
}
