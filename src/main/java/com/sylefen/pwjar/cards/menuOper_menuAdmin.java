/*
 * Inflates the admin card grid, clears vTipoTrx and trims the cards when DESENV is empty. It then
 * starts a 30 second timer that sends the browser to the cancel URL and closes the fragment.
 * onDetach cancels that timer, so it only fires while the fragment is still attached. The host
 * activity must be a MainActivity, because it is cast for enableDrawer and endFragment.
 */
package com.sylefen.pwjar.cards;

import android.app.Fragment;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.cardview.widget.CardView;

import com.sylefen.posweb_app.R;
import com.renmevik.wmlsjava.WMLBrowser;

import timber.log.Timber;

public class menuOper_menuAdmin extends Fragment {

    CountDownTimer countDownTimer;

    /**
     * This is public, so the timeout destination can be changed before the timer finishes.
     * onFinish reads it only when it fires.
     */
    public String timeoutUrl = "@$(PUCANCEL)";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        View view = inflater.inflate(R.layout.fragment_admin, container,false);

        String desenv = WMLBrowser.getVar("DESENV");
        WMLBrowser.getVar("vREPPROPMOZO");
        WMLBrowser.getVar("vREPPROP");

        WMLBrowser.setVar("vTipoTrx","");



        // With DESENV empty, card9 is removed from the layout entirely, while card5 stays on
        // screen but is disabled.
        if(desenv.isEmpty()){
            CardView c5 = (CardView) view.findViewById(R.id.card5);
            removeExtraCard(view);
            c5.setEnabled(false);

        }

        // The timer runs 30000 ms and ticks every 100 ms. Ticks only log, so the only effect is
        // the timeout in onFinish.
        countDownTimer = new CountDownTimer(30000L, 100) {
            public void onTick(long millisUntilFinished) {
                Timber.v("ticking");
            }

            public void onFinish() {
                // Errors here are caught and ignored, for example a null activity once the
                // fragment has gone.
                try {
                    MainActivity mainActivity;
                    mainActivity = (MainActivity) (getActivity());
                    WMLBrowser.go(timeoutUrl);
                    mainActivity.endFragment();
                }
                catch (Exception e){

                }
            }
        }.start();

        ((MainActivity) (getActivity())).enableDrawer();

        return view;
    }

    /**
     * Removes card9 from its parent group, so it no longer takes up space in the grid.
     */
    private void removeExtraCard(View v){
        CardView c9 = (CardView) v.findViewById(R.id.card9);
        ((ViewGroup)c9.getParent()).removeView(c9);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cancelling here stops onFinish from navigating away after the fragment has left its
        // activity.
        if (countDownTimer != null)
            countDownTimer.cancel();
    }
}
