/*
 * Idle card that sets three browser variables to "1" and starts the pin pad when its title is
 * filled. A click stops the pin pad, switches to clearMode and closes the card.
 */
package com.sylefen.pwjar.cards;

import com.sylefen.pwjar.fragments.FragmentIdle;
import com.renmevik.wmlsjava.WMLBrowser;

public class vp1_idleConfiguradoB extends FragmentIdle {
    @Override
    public void click() {
        // The pin pad is stopped before navigating, so it is not left running once the card ends.
        stopPinPad();
        WMLBrowser.go("#clearMode");
        ((MainActivity)getActivity()).endFragment();
    }

    @Override
    public void fillTitle() {
        setImage();
        WMLBrowser.setVar("VWENAL", "1");
        WMLBrowser.setVar("VWENAL0", "1");
        WMLBrowser.setVar("VWENAL1", "1");
        setTitleText(WMLBrowser.substVar("\n\n\n\n", "var"));
        startPinPad();
    }
}
