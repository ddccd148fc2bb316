/*
 * Edit form for eight DCC parameters laid out in fragment_multipleinputs. onCreateView inflates
 * the layout and then calls fillTitle, which binds the views, wires both buttons, labels the rows,
 * sets VWBACK and starts a 3 minute timer. Confirm writes each non-empty input to vValor1 to
 * vValor8 and goes to $(vGO). Back goes to $(VWBACK), and the timeout goes to $(PUCANCEL). Confirm
 * and back cancel the timer, and all three paths close the fragment. The timer field is created in
 * fillTitle, so both buttons depend on it having run first.
 */
package com.sylefen.pwjar.cards;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.sylefen.posweb_app.R;
import com.sylefen.pwjar.fragments.FragmentBase;
import com.renmevik.wmlsjava.WMLBrowser;

public class menuQA_cambiarValoresDcc extends FragmentBase {

    /**
     * edtN is paired with txtN and is written to vValorN on confirm.
     */
    EditText edt1, edt2, edt3, edt4, edt5, edt6, edt7, edt8;
    TextView txt1, txt2, txt3, txt4, txt5, txt6, txt7, txt8;
    Button continuar, regresar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // fillTitle has to come after view is assigned, because every findViewById in it reads
        // that field.
        layoutId = R.layout.fragment_multipleinputs;
        view = inflater.inflate(layoutId, container, false);
        fillTitle();

        return view;
    }

    public void onClickConfirmar()
    {
        // Empty inputs are skipped, so the matching variable keeps its previous value. For
        // example, typing only "5" in the third box sets vValor3 alone.
        if (!edt1.getText().toString().equals(""))
        {
            WMLBrowser.setVar("vValor1", edt1.getText().toString());
        }

        if (!edt2.getText().toString().equals(""))
        {
            WMLBrowser.setVar("vValor2", edt2.getText().toString());
        }

        if (!edt3.getText().toString().equals(""))
        {
            WMLBrowser.setVar("vValor3", edt3.getText().toString());
        }

        if (!edt4.getText().toString().equals(""))
        {
            WMLBrowser.setVar("vValor4", edt4.getText().toString());
        }

        if (!edt5.getText().toString().equals(""))
        {
            WMLBrowser.setVar("vValor5", edt5.getText().toString());
        }

        if (!edt6.getText().toString().equals(""))
        {
            WMLBrowser.setVar("vValor6", edt6.getText().toString());
        }

        if (!edt7.getText().toString().equals(""))
        {
            WMLBrowser.setVar("vValor7", edt7.getText().toString());
        }

        if (!edt8.getText().toString().equals(""))
        {
            WMLBrowser.setVar("vValor8", edt8.getText().toString());
        }

        // The destination is whatever vGO holds at this moment. This class never sets it.
        WMLBrowser.go("$(vGO)");
        // Cancelling stops the timer from later sending the browser to PUCANCEL after a confirmed
        // exit.
        countDownTimer.cancel();
        ((MainActivity) (getActivity())).endFragment();
    }

    public void onClickRegresar()
    {
        // fillTitle set VWBACK to the DCC card, so this returns there unless something changed it
        // in the meantime.
        WMLBrowser.go("$(VWBACK)");
        countDownTimer.cancel();
        ((MainActivity) (getActivity())).endFragment();
    }

    @Override
    public void fillTitle() {

        continuar = (Button) view.findViewById(R.id.buttonContinuar);
        regresar = (Button) view.findViewById(R.id.buttonRegresar);

        txt1 = (TextView) view.findViewById(R.id.txtInfo1);
        txt2 = (TextView) view.findViewById(R.id.txtInfo2);
        txt3 = (TextView) view.findViewById(R.id.txtInfo3);
        txt4 = (TextView) view.findViewById(R.id.txtInfo4);
        txt5 = (TextView) view.findViewById(R.id.txtInfo5);
        txt6 = (TextView) view.findViewById(R.id.txtInfo6);
        txt7 = (TextView) view.findViewById(R.id.txtInfo7);
        txt8 = (TextView) view.findViewById(R.id.txtInfo8);

        edt1 = (EditText) view.findViewById(R.id.editInfo1);
        edt2 = (EditText) view.findViewById(R.id.editInfo2);
        edt3 = (EditText) view.findViewById(R.id.editInfo3);
        edt4 = (EditText) view.findViewById(R.id.editInfo4);
        edt5 = (EditText) view.findViewById(R.id.editInfo5);
        edt6 = (EditText) view.findViewById(R.id.editInfo6);
        edt7 = (EditText) view.findViewById(R.id.editInfo7);
        edt8 = (EditText) view.findViewById(R.id.editInfo8);

        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickConfirmar();
            }
        });

        regresar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickRegresar();
            }
        });


        WMLBrowser.setVar("VWBACK","$(P)menuQA.wml#dcc");
        // Labels are in the same order as the vValor1 to vValor8 variables the inputs are saved
        // to.
        txt1.setText("PPARIDS:");
        txt2.setText("PPROIDS0:");
        txt3.setText("PPROIDS1:");
        txt4.setText("PMERNUMS:");
        txt5.setText("PPARIDD:");
        txt6.setText("PPROIDD:");
        txt7.setText("PMERNUMD:");
        txt8.setText("PDCCTPDU:");

        // 60*3*1000 is 180000 ms, or 3 minutes. The tick callback does nothing.
        countDownTimer = new CountDownTimer(60*3*1000, 100) {
            public void onTick(long millisUntilFinished) {

            }

            // On timeout the form is left through PUCANCEL, and no input is saved.
            public void onFinish() {
                WMLBrowser.go("$(PUCANCEL)");
                ((MainActivity) (getActivity())).endFragment();
            }
        }.start();
    }
}
