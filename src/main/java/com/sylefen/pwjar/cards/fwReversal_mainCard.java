/*
 * Shows no screen of its own: as soon as fillTitle runs, it jumps to
 * sendReversal.wsc#preparaSegundaReversa and ends the fragment.
 */
package com.sylefen.pwjar.cards;

import com.sylefen.pwjar.fragments.FragmentIdle;
import com.renmevik.wmlsjava.WMLBrowser;

public class fwReversal_mainCard extends FragmentIdle {

    @Override
    public void fillTitle() {
        WMLBrowser.go("$(P)sendReversal.wsc#preparaSegundaReversa");
        ((MainActivity)getActivity()).endFragment();
    }
}
