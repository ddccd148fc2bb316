/*
 * Fragment with a fixed layout and no controls in code. It starts a 30-second CountDownTimer when
 * its view is created, and when the timer runs out it requests timeoutUrl and closes itself.
 * onDetach cancels the timer so it cannot fire for a detached card.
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

public class posserv_tipoServicio extends Fragment {


    /**
     * This is read only when the timer finishes, so any value assigned before then takes effect.
     */
    public String timeoutUrl = "@$(PUCANCEL)";
    CountDownTimer countDownTimer;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        final View myView = inflater.inflate(R.layout.fragment_tiposervicio, container, false);

        // After 30 seconds without action, leave the screen through timeoutUrl
        countDownTimer = new CountDownTimer(30000, 100) {

            @Override
            public void onTick(long millisUntilFinished) {
                // With a 100 ms interval, the full countdown logs about 300 verbose lines.
                Timber.v("ticking");
            }

            @Override
            public void onFinish() {

                try {
                    MainActivity activity = (MainActivity) getActivity();

                    // Navigation comes before endFragment, so if getActivity returned null the URL
                    // is still requested and the NullPointerException that follows is caught by
                    // the empty handler.
                    WMLBrowser.go(timeoutUrl);
                    activity.endFragment();

                } catch (Exception e) {}
            }
        }.start();

        ((MainActivity)getActivity()).enableDrawer();
        return myView;
    }

    @Override
    public void onDetach() {

        super.onDetach();
        // The null check covers a detach that happens before onCreateView has created the timer.
        if( countDownTimer != null ){
            countDownTimer.cancel();
        }
    }
}
