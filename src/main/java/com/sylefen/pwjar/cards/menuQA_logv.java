package com.sylefen.pwjar.cards;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.InputFilter;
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
 * En este card es donde se solicitan 7 parametros de configuración del sistema para modificar y posteriormente aplicar los valores ingresados
 *
 * <p>static Elementos estáticos que se dibujan en el card<br>
 * edtX.getText() Información procesada por el operador<br>
 * continuar.setOnClickListener(new View.OnClickListener() // Boton continuar<br>
 * regresar.setOnClickListener(new View.OnClickListener() // Boton regresar
 *
 */
public class menuQA_logv extends FragmentBase{

    /**
     * Bound in fillTitle. Seven label and field pairs are used; only the eighth is hidden.
     */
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
     * Stores each non-blank field in vLog1 to vLog7 and always sets vVNLOGD to USB, whatever was
     * typed. It then goes to $(vGO), stops the timer and closes.
     */
    public void onClickConfirmar()
    {
        // Verifica que en el campo de edición exista información ingresada por el operador, en caso de que el usuario ingrese información en el campo de edición, toma el valor y lo almacena en una variable
        if(!edt1.getText().toString().equals("")){
            // Only a non-blank entry overwrites vLog1; a blank field keeps the stored value. The
            // same rule holds for vLog2 to vLog7.
            WMLBrowser.setVar("vLog1",edt1.getText().toString());
        }

        // Verifica que en el campo de edición exista información ingresada por el operador, en caso de que el usuario ingrese información en el campo de edición, toma el valor y lo almacena en una variable

        if(!edt2.getText().toString().equals("")){
            WMLBrowser.setVar("vLog2",edt2.getText().toString());
        }

        // Verifica que en el campo de edición exista información ingresada por el operador, en caso de que el usuario ingrese información en el campo de edición, toma el valor y lo almacena en una variable

        if(!edt3.getText().toString().equals("")){
            WMLBrowser.setVar("vLog3",edt3.getText().toString());
        }

        // Verifica que en el campo de edición exista información ingresada por el operador, en caso de que el usuario ingrese información en el campo de edición, toma el valor y lo almacena en una variable

        if(!edt4.getText().toString().equals("")){
            WMLBrowser.setVar("vLog4",edt4.getText().toString());
        }

        // Verifica que en el campo de edición exista información ingresada por el operador, en caso de que el usuario ingrese información en el campo de edición, toma el valor y lo almacena en una variable

        if(!edt5.getText().toString().equals("")){
            WMLBrowser.setVar("vLog5",edt5.getText().toString());
        }

        // Fields 6 and 7 follow the same rule as the first five.
        if(!edt6.getText().toString().equals("")){
            WMLBrowser.setVar("vLog6",edt6.getText().toString());
        }

        if(!edt7.getText().toString().equals("")){
            WMLBrowser.setVar("vLog7",edt7.getText().toString());
        }

        // Fija USB en la variable vVNLOGD

        WMLBrowser.setVar("vVNLOGD","USB");


        // Lanza un request al servidor y manda la acción a realizar
        WMLBrowser.go("$(vGO)");

        // Cancela el conteo del countdown timer
        countDownTimer.cancel();

        // Cierra el card actual y lo elimina del stack (pila)
        MainActivity mainActivity = (MainActivity) this.getActivity();
        // The timer was cancelled before closing, so it cannot later go to $(PUCANCEL) from a card
        // that is gone.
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

        // Visibility 4 is View.INVISIBLE, so the eighth row keeps its space but is not shown.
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

        // Regresar goes back to the log menu card.
        WMLBrowser.setVar("VWBACK", "$(P)menuQA.wml#log");
        txt1.setText("VNLGAF:");
        // LengthFilter(1) allows a single character in each of the seven fields. setFilters
        // replaces any filter already on the field.
        edt1.setFilters(new InputFilter[] {new InputFilter.LengthFilter(1)});
        txt2.setText("VWLOG:");
        edt2.setFilters(new InputFilter[] {new InputFilter.LengthFilter(1)});
        txt3.setText("VCLOG:");
        edt3.setFilters(new InputFilter[] {new InputFilter.LengthFilter(1)});
        txt4.setText("VNLOG:");
        edt4.setFilters(new InputFilter[] {new InputFilter.LengthFilter(1)});
        txt5.setText("VTLOG:");
        edt5.setFilters(new InputFilter[] {new InputFilter.LengthFilter(1)});
        txt6.setText("VILOG:");
        edt6.setFilters(new InputFilter[] {new InputFilter.LengthFilter(1)});
        txt7.setText("PPLOG:");
        edt7.setFilters(new InputFilter[] {new InputFilter.LengthFilter(1)});

        // Conteo de 180 seg desde la aparicion del card
        countDownTimer = new CountDownTimer(180000, 100) {
            public void onTick(long millisUntilFinished) {
            }

            // On timeout it goes to $(PUCANCEL) and closes. vVNLOGD and the vLog values are not
            // touched.
            public void onFinish() {
                // Envia un go a la URI guardada en la variable PUCANCEL
                WMLBrowser.go("$(PUCANCEL)");
                MainActivity mainActivity = (MainActivity) getActivity();
                mainActivity.endFragment();
            }
        }.start();
    }
}
