/*
 * Shows a fixed "Going VMAC..." message and, through a one-shot 100 ms timer, runs the idle vmac
 * script and closes the fragment. A click cancels the timer first, so the script is skipped.
 */
package com.sylefen.pwjar.cards;

import android.os.CountDownTimer;

import com.sylefen.pwjar.fragments.FragmentMenu;
import com.renmevik.wmlsjava.WMLBrowser;

import java.util.ArrayList;

public class idle_vmac extends FragmentMenu {

    @Override
    public ArrayList fillMenu() {
        ArrayList opcion = new ArrayList();
        return opcion;
    }

    @Override
    public void click(int opcion) {
        // Cancelling here keeps onFinish from navigating and calling endFragment again after the
        // fragment has closed.
        countDownTimer.cancel();
        ((MainActivity)getActivity()).endFragment();
    }

    @Override
    public void fillTitle() {
        setTitleText(WMLBrowser.substVar("\nGoing VMAC...", "var"));
        // The total and the interval are both 100 ms, so onTick has nothing to do. Navigation runs
        // about a tenth of a second after fillTitle instead of inside it.
        countDownTimer = new CountDownTimer(100, 100) {

            @Override
            public void onTick(long seg) {

            }

            @Override
            public void onFinish() {
                WMLBrowser.go("$(P)idle.wmlsc#vmac()");
                ((MainActivity)getActivity()).endFragment();

            }
        }.start();
    }
}
