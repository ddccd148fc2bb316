/*
 * Collects the customer's e-mail address. fillTitle builds the voucher at most once per
 * vAlreadyBuilded flag and sets up the mail field. okClick stores the address in vCorreoCliente
 * for correo_confirm to show. A three-minute timer sends the flow to timeoutUrl if nothing is
 * confirmed.
 */
package com.sylefen.pwjar.cards;

import android.os.CountDownTimer;
import android.widget.EditText;
import android.widget.Toast;

import com.sylefen.posweb_app.R;
import com.sylefen.pwjar.fragments.FragmentInputEX;
import com.renmevik.wmlsjava.WMLBrowser;

public class correo_input extends FragmentInputEX {

    @Override
    public void fillTitle() {
        ((MainActivity)getActivity()).enableDrawer();
        // The flag guards buildVoucher(1): on the first visit it is empty, so the voucher is built
        // and the flag is set to "1". Coming back here from correo_confirm's No while it still
        // holds "1" skips the rebuild.
        if (WMLBrowser.getVar("vAlreadyBuilded").equals("")) {
            ((MainActivity) getActivity()).buildVoucher(1);
            WMLBrowser.setVar("vAlreadyBuilded", "1");
        }

        et = (EditText)view.findViewById(R.id.editTextValue1);
        et.setTextSize(25);//NOSONAR

        WMLBrowser.setVar("VWBACK", "$(PUCANCEL)");//NOSONAR
        setTitleText(WMLBrowser.substVar("ESCRIBE SU CORREO\n ELECTRÓNICO", "var"));
        setEditTextAttribs(1, "vCorreoCliente", "","50m","mail", "right", "", "", ".", "", "", "false", "", "");
    }

    @Override
    public void startTimer() {
        // 180000 ms is 3 minutes; the 100 ms tick does nothing, so only onFinish matters.
        countDownTimer =  new CountDownTimer(180000, 100) {

            public void onTick(long millisUntilFinished) {
            }

            public void onFinish() {
                // Any exception from the jump or from ending the fragment is caught and dropped,
                // so the timeout never propagates an error.
                try {
                    MainActivity mainActivity = (MainActivity) getActivity();
                    WMLBrowser.go(timeoutUrl);
                    mainActivity.endFragment();
                } catch (Exception e) {
                }
            }
        }.start();
    }

    @Override
    public void okClick() {
        // The check needs a non-empty text that contains "@": "a@b" and even "@" pass, while "abc"
        // fails and shows the toast.
        if (!et.getText().toString().equals("") && et.getText().toString().contains("@")) {
            setInputVal(1);
            // The value is written to vCorreoCliente explicitly after setInputVal, so
            // correo_confirm reads the text as typed.
            WMLBrowser.setVar("vCorreoCliente",et.getText().toString());
            WMLBrowser.go("$(P)correo.wml#confirm");
            // The watcher tw is detached before the fragment ends.
            et.removeTextChangedListener(tw);
            ((MainActivity)getActivity()).endFragment();
        }else{
            Toast.makeText( getActivity(), "Ingrese el correo", Toast.LENGTH_LONG ).show();
        }
    }

}
