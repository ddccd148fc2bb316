/*
 * Shows errorMsg and leaves for the target in VWGO either when OK is pressed or when a timer
 * derived from WAERRTMR runs out. fillTitle creates and starts the timer. Both OK and a menu tap
 * cancel it first, so onFinish cannot navigate a second time after the user has already left.
 */
package com.sylefen.pwjar.cards;

import android.os.CountDownTimer;

import com.sylefen.pwjar.fragments.FragmentMenu;
import com.renmevik.wmlsjava.WMLBrowser;

import java.util.ArrayList;

public class mam_error extends FragmentMenu {

    @Override
    public void okClick() {
        countDownTimer.cancel();
        WMLBrowser.go("$(VWGO)");
        ((MainActivity) getActivity()).endFragment();
    }

    @Override
    public ArrayList fillMenu() {
        ArrayList arrayList = new ArrayList();
        return arrayList;
    }

    @Override
    public void click(int position) {
        countDownTimer.cancel();
        ((MainActivity) getActivity()).endFragment();
    }

    @Override
    public void fillTitle() {
        WMLBrowser.setVar("VWBACK", "");
        setTitleText(WMLBrowser.substVar("$(WTITLE)\n$(errorMsg)", "var"));
        enableOkButton();
        // Leave the error screen automatically once the configured timeout elapses
        countDownTimer = new CountDownTimer(getIntValue("$(WAERRTMR)") * 100, 100) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                WMLBrowser.go("$(VWGO)");
                ((MainActivity) getActivity()).endFragment();
            }
        };

        countDownTimer.start();
    }
}
