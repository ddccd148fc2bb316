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

/**
 * Card with four text fields for vUrl, vUrlR, vUrlToken and vAuth. On confirm it goes to $(vGO),
 * so whoever opens it must set vGO first.
 */
public class menuQA_cambiarValoresVd extends FragmentBase{

    EditText edt1,edt2,edt3,edt4,edt5,edt6,edt7,edt8;
    Button continuar,regresar;
    TextView txt1,txt2,txt3,txt4,txt5,txt6,txt7,txt8;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        // layoutId and view are set before fillTitle, because fillTitle finds every widget through
        // view and starts the timer.
        layoutId = R.layout.fragment_multipleinputs;
        view = inflater.inflate(layoutId, container, false);
        fillTitle();
        return view;
    }


    /**
     * Only the first four fields are read. The card then goes to $(vGO), stops the timer and
     * closes.
     */
    public void onClickConfirmar()
    {

        if(!edt1.getText().toString().equals("")){
            // Only a non-blank field overwrites its variable. A blank field keeps the value
            // already stored, for all four fields.
            WMLBrowser.setVar("vUrl",edt1.getText().toString());
        }
        if(!edt2.getText().toString().equals("")){
            WMLBrowser.setVar("vUrlR",edt2.getText().toString());
        }
        if(!edt3.getText().toString().equals("")){
            WMLBrowser.setVar("vUrlToken",edt3.getText().toString());
        }
        if(!edt4.getText().toString().equals("")){
            WMLBrowser.setVar("vAuth",edt4.getText().toString());
        }


        // Envia un go a la URI guardada en la variable vGO
        WMLBrowser.go("$(vGO)");

        // Cancela el conteo del countdown timer
        countDownTimer.cancel();

        // Cierra el card actual y lo elimina del stack (pila)
        MainActivity mainActivity = (MainActivity) this.getActivity();
        // Cancelling first keeps the 180 s timer from going to $(PUCANCEL) after this card has
        // closed.
        mainActivity.endFragment();
    }

    public void onClickRegresar()
    {
        // Envía un go al servidor para que se acceda a la URI que esta guardada en la variable VWBACK
        WMLBrowser.go("$(VWBACK)");

        // Cancela el conteo del countdown timer para no afectar el comportamiento de los nuevos cards
        countDownTimer.cancel();

        // Cierra el card actual y lo elimina del stack (pila)
        MainActivity mainActivity = (MainActivity) this.getActivity();
        mainActivity.endFragment();
    }

    /**
     * Hace los preparativos para mostrar los titulos y los campos de edición
     *
     * <p>edt.setFilters Agrega restricciones para los campos de edición
     * edt.setInputType Cambia el tipo de teclado y los carácteres permitidos
     * txt.setText("Info") Agrega texto al título que se desea modificar
     * edt.setVisibility(4) Oculta los campos de edición que no serán utilizados
     */
    @Override
    public void fillTitle(){

        continuar     = (Button)view.findViewById(R.id.buttonContinuar);
        regresar      = (Button)view.findViewById(R.id.buttonRegresar);
        txt1          = (TextView)view.findViewById(R.id.txtInfo1);
        txt2          = (TextView)view.findViewById(R.id.txtInfo2);
        txt3          = (TextView)view.findViewById(R.id.txtInfo3);
        txt4          = (TextView)view.findViewById(R.id.txtInfo4);
        txt5          = (TextView)view.findViewById(R.id.txtInfo5);
        txt6          = (TextView)view.findViewById(R.id.txtInfo6);
        txt7          = (TextView)view.findViewById(R.id.txtInfo7);
        txt8          = (TextView)view.findViewById(R.id.txtInfo8);
        edt1          = (EditText)view.findViewById(R.id.editInfo1);
        edt2          = (EditText)view.findViewById(R.id.editInfo2);
        edt3          = (EditText)view.findViewById(R.id.editInfo3);
        edt4          = (EditText)view.findViewById(R.id.editInfo4);
        edt5          = (EditText)view.findViewById(R.id.editInfo5);
        edt6          = (EditText)view.findViewById(R.id.editInfo6);
        edt7          = (EditText)view.findViewById(R.id.editInfo7);
        edt8          = (EditText)view.findViewById(R.id.editInfo8);

        // Ocultamos los campos no necesarios
        txt5.setVisibility(4);
        // Visibility 4 is View.INVISIBLE: fields 5 to 8 keep their space but are hidden, leaving
        // four inputs.
        edt5.setVisibility(4);
        txt6.setVisibility(4);
        edt6.setVisibility(4);
        txt7.setVisibility(4);
        edt7.setVisibility(4);
        txt8.setVisibility(4);
        edt8.setVisibility(4);

        continuar.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){
                onClickConfirmar();
            }
        });

        regresar.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){
                onClickRegresar();
            }
        });

        // Gives onClickRegresar its target. It is set during fillTitle, before either button can
        // be pressed.
        WMLBrowser.setVar("VWBACK", "$(P)menuQA.wml#vd");
        txt1.setText("URL VOUCHER:");
        txt2.setText("URL REPORT:");
        txt3.setText("URL TOKEN:");
        txt4.setText("AUTH:");
        // Plain text keyboard, so letters and symbols can be typed in all four fields.
        edt1.setInputType(InputType.TYPE_CLASS_TEXT);
        edt2.setInputType(InputType.TYPE_CLASS_TEXT);
        edt3.setInputType(InputType.TYPE_CLASS_TEXT);
        edt4.setInputType(InputType.TYPE_CLASS_TEXT);
        // setFilters replaces the whole filter array, so each field ends up with only this limit
        // of 100 characters.
        edt1.setFilters(new InputFilter[] {new InputFilter.LengthFilter(100)});
        edt2.setFilters(new InputFilter[] {new InputFilter.LengthFilter(100)});
        edt3.setFilters(new InputFilter[] {new InputFilter.LengthFilter(100)});
        edt4.setFilters(new InputFilter[] {new InputFilter.LengthFilter(100)});

        // Conteo de 180 seg desde la aparicion del card
        countDownTimer = new CountDownTimer(180000, 100) {
            public void onTick(long millisUntilFinished) {
            }

            // On timeout it goes to $(PUCANCEL) and closes, and none of the typed values are
            // stored.
            public void onFinish() {
                // Envia un go a la URI guardada en la variable PUCANCEL
                WMLBrowser.go("$(PUCANCEL)");
                MainActivity mainActivity = (MainActivity) getActivity();
                mainActivity.endFragment();
            }
        }.start();
    }
}
