package com.sylefen.pwjar.cards;

import com.sylefen.pwjar.fragments.FragmentIdle;
import com.renmevik.wmlsjava.WMLBrowser;

/**
 * Shows the message a script left in vMensajeError. A touch, OK or the timer go on to
 * $(PUCANCEL).
 */
public class Tx_reprobada extends FragmentIdle {
    @Override
    public void click() {
        okClick();
    }

    @Override
    public void okClick() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        WMLBrowser.go("$(PUCANCEL)");
        ((MainActivity) getActivity()).endFragment();
    }

    @Override
    public void fillTitle() {
        setTitleText(WMLBrowser.getVar("vMensajeError"));
        enableOkButton();
        startTimer();
    }
}
