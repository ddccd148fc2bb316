/*
 * Asks the customer to confirm the e-mail typed on correo_input, shown in the amount slot of a
 * yes/no prompt. No returns to correo.wml#input to edit the address; Yes goes to proces.wml#sando
 * with the extra arguments JARNEXTCARD and signature.wsc#sendingVoucher.
 */
package com.sylefen.pwjar.cards;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sylefen.posweb_app.R;
import com.sylefen.pwjar.fragments.FragmentYesNo;
import com.renmevik.wmlsjava.WMLBrowser;

public class correo_confirm extends FragmentYesNo {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setTitleTextId(R.string.correoConfirm);
        setCurrency("0");
        // vCorreoCliente holds the address stored by correo_input's okClick.
        setAmount(WMLBrowser.getVar("vCorreoCliente"));
        setNo(new Option("$(P)correo.wml#input", "", "", R.string.no_anulacion));
        setYes(new Option("$(P)proces.wml#sando", "JARNEXTCARD", "$(P)signature.wsc#sendingVoucher", R.string.si_anulacion));
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void fillTitle() {
    }

    @Override
    public void setTitleSize(TextView tv) {
        // Larger title text than correo_error (35 against 25).
        tv.setTextSize(35);
    }
}
