/*
 * Idle card that starts the automatic close in cierre1.wsc when its title is filled. Only when
 * WAPRINT is "0" does it first set WACA to 1 and vReportType to BATCH_CLOSURE.
 */
package com.sylefen.pwjar.cards;

import com.sylefen.pwjar.fragments.FragmentIdle;
import com.renmevik.wmlsjava.WMLBrowser;

public class vp1_clearMode1 extends FragmentIdle{
    @Override
    public void fillTitle() {
        if(WMLBrowser.getVar("WAPRINT").equals("0")) {
            WMLBrowser.setVar("WACA", "1");
            WMLBrowser.setVar("vReportType", "BATCH_CLOSURE");
        }
        WMLBrowser.go("$(P)cierre1.wsc#startCierreAuto()");
        ((MainActivity)getActivity()).endFragment();
    }
}
