/*
 * Technician menu built on the fragment_admin layout. When DESENV is empty it removes card5 itself
 * and keeps card9, unlike the admin menu, which removes card9 and only disables card5. It starts a
 * 30 second timeout that goes to the cancel URL, and sets "back" to the operations menu. onDetach
 * cancels the timer.
 */
package com.sylefen.pwjar.cards;

import android.app.Fragment;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.cardview.widget.CardView;

import com.sylefen.posweb_app.R;
import com.renmevik.wmlsjava.WMLBrowser;

public class menuOper_tecnico extends Fragment {
    CountDownTimer countDownTimer;

    public String timeoutUrl = "@$(PUCANCEL)";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        View view = inflater.inflate(R.layout.fragment_admin, container,false);

        String desenv = WMLBrowser.getVar("DESENV");

        if(desenv.isEmpty()){
            CardView c5 = (CardView) view.findViewById(R.id.card5);
            // card5 is detached from its parent first and then disabled.
            removeExtraCard(c5);
            c5.setEnabled(false);
        }

        countDownTimer = new CountDownTimer(30000L, 100) {
            public void onTick(long millisUntilFinished) {

                // Logs at error level every 100 ms, which comes to about 300 entries over the 30
                // seconds.
                Log.e("menuOperaciones", "ticking");

            }

            public void onFinish() {
                MainActivity mainActivity;
                try {
                    mainActivity = (MainActivity) (getActivity());
                    WMLBrowser.go(timeoutUrl);
                    mainActivity.endFragment();
                }
                catch (Exception e){

                }
            }
        }.start();

        WMLBrowser.setVar("VWBACK","$(P)menuOper.wml#menuOperaciones");

        ((MainActivity) (getActivity())).enableDrawer();

        return view;
    }


    /**
     * Takes the card itself rather than looking it up by id, so any card can be removed with it.
     */
    private void removeExtraCard(CardView v){
        ((ViewGroup)v.getParent()).removeView(v);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Stops the timeout from navigating after the fragment has left its activity.
        if (countDownTimer!=null)
            countDownTimer.cancel();
    }
}
