/*
 * Plain platform Fragment that shows the fragment_tipoauth layout, enables the drawer and starts a
 * 30-second timer. When the timer ends, it jumps to timeoutUrl and ends itself. onDetach cancels
 * the timer, so leaving the screen earlier stops the timeout jump.
 */
package com.sylefen.pwjar.cards;

import android.app.Fragment;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sylefen.posweb_app.R;
import com.renmevik.wmlsjava.WMLBrowser;

import timber.log.Timber;

public class sale_enterAuthOption extends Fragment {
    CountDownTimer countDownTimer;
    /**
     * Public and non-final, so it can be changed before the timer fires; it defaults to the
     * PUCANCEL jump.
     */
    public String timeoutUrl = "@$(PUCANCEL)";

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_tipoauth, container, false);

        countDownTimer = new CountDownTimer(30000, 100) {
            public void onTick(long millisUntilFinished) {
                Timber.v("ticking");
            }

            public void onFinish() {
                // If the fragment is already detached, getActivity returns null and endFragment
                // throws after the jump; that exception is caught and ignored.
                try{
                    MainActivity activity = ((MainActivity) getActivity());
                    WMLBrowser.go(timeoutUrl);
                    activity.endFragment();
                } catch (Exception e){

                }
            }
        };
        countDownTimer.start();

        ((MainActivity)getActivity()).enableDrawer();
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if(countDownTimer != null)
            countDownTimer.cancel();
    }
}
