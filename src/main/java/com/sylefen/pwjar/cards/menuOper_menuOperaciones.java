/*
 * Builds the operations menu from fragment_operaciones and adapts card4 and card9 to the tip
 * (vaPROPINA) and pre-authorization (vaPREAUTH) settings. It counts how many of the two are set
 * and uses that count to choose how to adjust the layout. Then it starts the same 30 second
 * timeout as the other menu fragments and points VWBACK at the idle page. onDetach cancels the
 * timer, so the timeout fires only while the fragment is attached.
 */
package com.sylefen.pwjar.cards;

import android.app.Fragment;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.sylefen.posweb_app.R;
import com.renmevik.wmlsjava.WMLBrowser;

import timber.log.Timber;

public class menuOper_menuOperaciones extends Fragment{

    CountDownTimer countDownTimer;

    public String timeoutUrl = "@$(PUCANCEL)";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_operaciones, container,false);

        String propina = WMLBrowser.getVar("vaPROPINA");
        String preAuth = WMLBrowser.getVar("vaPREAUTH");
        // The counter ranges from 0 to 2. For example, vaPROPINA "1" with an empty vaPREAUTH gives
        // 1.
        int flagMostrarPropinaPreAuth = 0;

        if(!propina.isEmpty() ) {
            flagMostrarPropinaPreAuth++;
        }

        if(!preAuth.isEmpty()) {
            flagMostrarPropinaPreAuth++;
        }

        CardView c4 = (CardView) view.findViewById(R.id.card4);
        LinearLayout LayoutImg = (LinearLayout) view.findViewById(R.id.img_prop_pre); //icon

        // Case 0 removes card9 and disables card4 but still relabels it. Case 1 removes card9 and
        // makes card4 show the one feature that is set. Case 2 leaves the inflated layout as it
        // is.
        switch (flagMostrarPropinaPreAuth){
            case 0:
                //Remover Card 9 y deshabilitar card 4
                removeExtraCard(view);
                c4.setEnabled(false);

                //Usar la card 4 para mostrar PROPINA o PREAUTH
                TextView tv = (TextView) c4.findViewById(R.id.placeholder);
                // With neither feature set, WT01TipoSoftware "1" picks the tip label and icon. Any
                // other value picks the pre-authorization label and keeps the layout's icon.
                String consEnlab = WMLBrowser.getVar("WT01TipoSoftware");
                if(consEnlab.equals("1")){
                    tv.setText("Propina");
                    LayoutImg.setBackground(getResources().getDrawable(R.drawable.propina)); //icon

                } else {
                    tv.setText("Pre\nautorización");
                }

                break;

            case 1:
                //Remover Card 9
                removeExtraCard(view);

                TextView tv2 = (TextView) c4.findViewById(R.id.placeholder);

                    // Exactly one feature is set here, so an empty vaPROPINA means vaPREAUTH is
                    // set. Only this branch attaches a click listener, which passes the root view
                    // to MainActivity.onPreauthClick. The tip branch sets no listener.
                    if (propina.isEmpty()) {
                        tv2.setText("Pre\nautorización");
                        c4.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ((MainActivity) (getActivity())).onPreauthClick(view);
                            }
                        });
                    } else {
                        tv2.setText("Propina");
                        LayoutImg.setBackground(getResources().getDrawable(R.drawable.propina));//icon

                    }

                break;

            case 2:
                //Mostrar 5 Card para Carga Propina y Pre-Auth
                break;

        }

        // The timer runs 30000 ms with 100 ms ticks. Each tick only writes a verbose log entry.
        countDownTimer = new CountDownTimer(30000L, 100) {
            public void onTick(long millisUntilFinished) {
                Timber.v("ticking");
             }



            public void onFinish() {
                MainActivity mainActivity;
                // Any exception, such as a null activity after detach, is caught and ignored, so
                // the timeout simply does nothing.
                try {
                    mainActivity = (MainActivity) (getActivity());
                    WMLBrowser.go(timeoutUrl);
                    mainActivity.endFragment();
                }
                catch (Exception e){

                }
            }
        }.start();


        // Other screens return through $(VWBACK). Setting it here makes "back" from this menu lead
        // to the idle page.
        WMLBrowser.setVar("VWBACK", "$(PUIDLE)");

        ((MainActivity) (getActivity())).enableDrawer();

        return view;
    }


    /**
     * Removes card9 from its parent group rather than hiding it, so the remaining cards close up.
     */
    private void removeExtraCard(View v){
        CardView c9 = (CardView) v.findViewById(R.id.card9);
        ((ViewGroup)c9.getParent()).removeView(c9);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cancelling on detach keeps the timeout from navigating after the fragment has left.
        if (countDownTimer!=null)
            countDownTimer.cancel();

    }
}
