/*
 * Shows vMsg on a white screen with the keyboard and input field hidden, and runs a countdown that
 * returns to the WAAPPTCTMR target if nobody acts. OK goes to vUriTc, cancel sets
 * MainActivity.WAALTC to "1" and takes the same return path as the timeout, and every path cancels
 * or outlives the timer before the fragment ends. The okClick, cancelClick and click handlers
 * dereference countDownTimer, so they rely on fillTitle having created it.
 */
package com.sylefen.pwjar.cards;

import android.graphics.Color;
import android.os.CountDownTimer;
import android.view.View;

import com.sylefen.posweb_app.R;
import com.sylefen.pwjar.fragments.FragmentMultType;
import com.renmevik.wmlsjava.WMLBrowser;

import java.util.ArrayList;

public class idle_apptctmr extends FragmentMultType {


    @Override
    public void okClick() {
        WMLBrowser.go("$(vUriTc)");
        // Cancelling before the fragment ends stops onFinish from later navigating a second time.
        countDownTimer.cancel();
        ((MainActivity) getActivity()).endFragment();
    }

    @Override
    public void cancelClick() {
        countDownTimer.cancel();
        // WAALTC is "1" only after an explicit cancel. fillTitle resets it to "0", and the timeout
        // path leaves it unchanged.
        MainActivity.WAALTC = "1";
        WMLBrowser.go("$(WAAPPTCTMR)$(vPWNMST)");
        ((MainActivity) getActivity()).endFragment();
    }

    @Override
    public ArrayList fillMenu() {
        ArrayList opcion = new ArrayList();
        return opcion;
    }

    @Override
    public void click(int opcion) {
        countDownTimer.cancel();
        ((MainActivity) getActivity()).endFragment();
    }

    @Override
    public void fillTitle() {
        WMLBrowser.setVar("VWKIDL", "");
        MainActivity.WAALTC = "0";
        setTitleText(WMLBrowser.substVar("\n$(vMsg)", "var"));
        setInvisibleEditText(1);
        keyboard.setVisibility(View.INVISIBLE);
        enableOkButton();
        View mainLayout = getActivity().findViewById(R.id.rootLayout);
        mainLayout.setBackgroundColor(Color.WHITE);
        // The duration is WAERRTMR times 100 ms, checked every 100 ms. For example, a value of 30
        // gives 3000 ms, so the setting counts tenths of a second.
        countDownTimer = new CountDownTimer((getIntValue("$(WAERRTMR)") * 100), 100) {

            @Override
            public void onTick(long seg) {

            }

            @Override
            public void onFinish() {
                WMLBrowser.go("$(WAAPPTCTMR)$(vPWNMST)");
                ((MainActivity) getActivity()).endFragment();
            }
        };
        countDownTimer.start();
    }
}
