/*
 * QR host settings form on the same eight-row fragment_multipleinputs layout, with only the first
 * three rows in use. Rows 4 to 8 are hidden, and the first two inputs are limited to 15 characters
 * of text. Confirm writes each non-empty input to vQrHost, vQrHost2 or vQrPueto and goes to
 * $(vGO). Back goes to $(VWBACK), which fillTitle points at the QR card. A 3 minute timer leaves
 * through $(PUCANCEL). Confirm and back cancel the timer, and all three paths close the fragment.
 */
package com.sylefen.pwjar.cards;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.InputFilter;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.sylefen.posweb_app.R;
import com.sylefen.pwjar.fragments.FragmentBase;
import com.renmevik.wmlsjava.WMLBrowser;

public class menuQA_cambiarValoresQr extends FragmentBase {

    EditText edt1, edt2, edt3, edt4, edt5, edt6, edt7, edt8;
    TextView txt1, txt2, txt3, txt4, txt5, txt6, txt7, txt8;
    Button continuar, regresar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        layoutId = R.layout.fragment_multipleinputs;
        view = inflater.inflate(layoutId, container, false);
        fillTitle();

        return view;
    }

    public void onClickConfirmar()
    {
        // A blank input leaves its variable unchanged. For example, filling only the port box
        // updates vQrPueto alone.
        if (!edt1.getText().toString().equals(""))
        {
            WMLBrowser.setVar("vQrHost", edt1.getText().toString());
        }

        if (!edt2.getText().toString().equals(""))
        {
            WMLBrowser.setVar("vQrHost2", edt2.getText().toString());
        }

        if (!edt3.getText().toString().equals(""))
        {
            WMLBrowser.setVar("vQrPueto", edt3.getText().toString());
        }

        // Goes to whatever vGO currently holds, which this class never sets.
        WMLBrowser.go("$(vGO)");
        countDownTimer.cancel();
        ((MainActivity) (getActivity())).endFragment();
    }

    public void onClickRegresar()
    {
        // Returns to the QR card set in fillTitle unless VWBACK was changed meanwhile.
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

        // INVISIBLE keeps the hidden rows' space in the layout. onClickConfirmar never reads edt4
        // to edt8, so these rows have no effect.
        txt4.setVisibility(View.INVISIBLE);
        edt4.setVisibility(View.INVISIBLE);
        txt5.setVisibility(View.INVISIBLE);
        edt5.setVisibility(View.INVISIBLE);
        txt6.setVisibility(View.INVISIBLE);
        edt6.setVisibility(View.INVISIBLE);
        txt7.setVisibility(View.INVISIBLE);
        edt7.setVisibility(View.INVISIBLE);
        txt8.setVisibility(View.INVISIBLE);
        edt8.setVisibility(View.INVISIBLE);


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


        WMLBrowser.setVar("VWBACK","$(P)menuQA.wml#qr");
        txt1.setText("HOST IP:");
        txt2.setText("HOST IP2:");
        txt3.setText("PUERTO:");

        edt1.setInputType(InputType.TYPE_CLASS_TEXT);
        edt2.setInputType(InputType.TYPE_CLASS_TEXT);
        edt1.setFilters(new InputFilter[] {new InputFilter.LengthFilter(15)});
        edt2.setFilters(new InputFilter[] {new InputFilter.LengthFilter(15)});

        // Runs 180000 ms (3 minutes) with an empty tick callback.
        countDownTimer = new CountDownTimer(60*3*1000, 100) {
            public void onTick(long millisUntilFinished) {

            }

            // On timeout no input is saved.
            public void onFinish() {
                WMLBrowser.go("$(PUCANCEL)");
                ((MainActivity) (getActivity())).endFragment();
            }
        }.start();
    }
}
