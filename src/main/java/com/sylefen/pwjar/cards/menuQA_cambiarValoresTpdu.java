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

/**
 * En este card es donde se solicitan 2 parametros de configuración del sistema para modificar y posteriormente aplicar los valores ingresados
 *
 * <p>static Elementos estáticos que se dibujan en el card<br>
 * edtX.getText() Información procesada por el operador<br>
 * continuar.setOnClickListener(new View.OnClickListener() // Boton continuar<br>
 * regresar.setOnClickListener(new View.OnClickListener() // Boton regresar
 *
 */
public class menuQA_cambiarValoresTpdu extends FragmentBase{

    /**
     * Bound to the views of fragment_multipleinputs in fillTitle. Only the first two label and
     * field pairs are used; the rest are hidden.
     */
    EditText edt1,edt2,edt3,edt4,edt5,edt6,edt7,edt8;
    Button continuar,regresar;
    TextView txt1,txt2,txt3,txt4,txt5,txt6,txt7,txt8;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        // layoutId and view must be set before fillTitle, which finds every widget through view
        // and starts the timer.
        layoutId = R.layout.fragment_multipleinputs;
        view = inflater.inflate(layoutId, container, false);
        fillTitle();
        return view;
    }


    /**
     * Stores the non-blank fields, goes to cambiarValores(6), stops the timer and closes the card.
     */
    public void onClickConfirmar()
    {
        // Verifica que en el campo de edición exista información ingresada por el operador, en caso de que el usuario ingrese información en el campo de edición, toma el valor y lo almacena en una variable
        if(!edt1.getText().toString().equals("")){
            // A blank field leaves vTpduQr as it was, so the operator can change just one of the
            // two values.
            WMLBrowser.setVar("vTpduQr",edt1.getText().toString());
        }

        // Verifica que en el campo de edición exista información ingresada por el operador, en caso de que el usuario ingrese información en el campo de edición, toma el valor y lo almacena en una variable

        if(!edt2.getText().toString().equals("")){
            // Same rule for vTpduVd: only a non-blank entry overwrites it.
            WMLBrowser.setVar("vTpduVd",edt2.getText().toString());
        }

        // Lanza un request al servidor y manda la acción a realizar
        WMLBrowser.go("$(P)menuQA.wsc#cambiarValores(6)");

        // Cancela la cuenta regresiva del timer
        countDownTimer.cancel();

        // Cierra el card actual y lo elimina del stack (pila)
        MainActivity mainActivity = (MainActivity) this.getActivity();
        // The timer is cancelled before closing so its onFinish cannot later go to $(PUCANCEL) and
        // close another card.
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
     * <p>txt.setText("Info") Agrega texto al título que se desea modificar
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

        // Visibility 4 is View.INVISIBLE: fields 3 to 8 are not shown but still take their space
        // in the layout.
        txt3.setVisibility(4);
        edt3.setVisibility(4);
        txt4.setVisibility(4);
        edt4.setVisibility(4);
        txt5.setVisibility(4);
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

        // Set while the card is built, so onClickRegresar, which goes to $(VWBACK), already has a
        // target.
        WMLBrowser.setVar("VWBACK", "$(P)menuQA.wml#vd");
        txt1.setText("TPDU QR:");
        txt2.setText("TPDU VD:");

        // Conteo de 180 seg desde la aparicion del card
        countDownTimer = new CountDownTimer(180000, 100) {
            // 180000 ms is 180 s. The 100 ms tick does nothing; only onFinish matters. The timer
            // is kept in countDownTimer so both buttons can cancel it.
            public void onTick(long millisUntilFinished) {
            }

            // On timeout the card acts like a cancel: it goes to $(PUCANCEL) and closes without
            // storing any field.
            public void onFinish() {
                // Envia un go a la URI guardada en la variable PUCANCEL
                WMLBrowser.go("$(PUCANCEL)");
                MainActivity mainActivity = (MainActivity) getActivity();
                mainActivity.endFragment();
            }
        }.start();
    }
}
