/*
 * Idle card that acts as soon as its title is filled. It sets VWENAL, VWENAL0 and VWENAL1 to 0,
 * goes to eventoIdle and ends its fragment.
 */
package com.sylefen.pwjar.cards;

import com.sylefen.pwjar.fragments.FragmentIdle;
import com.renmevik.wmlsjava.WMLBrowser;

public class vp1_clearMode extends FragmentIdle {
    @Override
    public void fillTitle() {
        WMLBrowser.setEnv("VWENAL", "0");
        WMLBrowser.setEnv("VWENAL0", "0");
        WMLBrowser.setEnv("VWENAL1", "0");
        WMLBrowser.go("$(P)vp1.wsc#eventoIdle");
        ((MainActivity)getActivity()).endFragment();
    }
}
