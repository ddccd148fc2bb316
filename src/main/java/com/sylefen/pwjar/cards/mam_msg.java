/*
 * Shows a message card with WTITLE and vMsg, starts the pin pad and a five second timer, and
 * closes in one of three ways. click() and the timer's onFinish both go to vUriAfterMsg, while
 * click(int) only closes. Every path stops the pin pad before ending the fragment.
 */
package com.sylefen.pwjar.cards;

import android.os.CountDownTimer;

import com.sylefen.pwjar.fragments.FragmentMenu;
import com.renmevik.wmlsjava.WMLBrowser;

import java.util.ArrayList;

public class mam_msg extends FragmentMenu {
    @Override
    public void click() {
        stopPinPad();
        WMLBrowser.go("$(vUriAfterMsg)");
        // Cancelling keeps onFinish from navigating a second time after this click has already
        // closed the card.
        countDownTimer.cancel();
        ((MainActivity) getActivity()).endFragment();
    }

    @Override
    public ArrayList fillMenu() {
        ArrayList menuItens = new ArrayList();
        return menuItens;
    }

    @Override
    public void click(int pos) {
        stopPinPad();
        countDownTimer.cancel();
        ((MainActivity) getActivity()).endFragment();
    }

    @Override
    public void fillTitle() {
        WMLBrowser.setVar("VWBACK","");
        setTitleText(WMLBrowser.substVar("$(WTITLE)\n$(vMsg)","var"));
        // The message closes itself after 5 seconds
        countDownTimer = new CountDownTimer(5000, 100) {
            // The 100 ms tick interval has no effect because onTick does nothing; only onFinish
            // acts.
            @Override
            public void onTick(long millisUntilFinished) {

            }
            @Override
            public void onFinish() {
                stopPinPad();
                WMLBrowser.go("$(vUriAfterMsg)");
                ((MainActivity)getActivity()).endFragment();
            }
        };
        countDownTimer.start();
        startPinPad();
    }
}
