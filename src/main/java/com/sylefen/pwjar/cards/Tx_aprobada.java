/*
 * Shows a two-line approval message on the shared processing layout; the fallback sale-print
 * script is registered in the constructor, so it is set before any view is created.
 */
package com.sylefen.pwjar.cards;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sylefen.posweb_app.R;
import com.sylefen.pwjar.fragments.AnimationFragment;

/**
 * Approved transaction. It stays on screen while JARNEXTCARD, or else the sale voucher
 * (repSale.wsc#print), runs.
 */
public class Tx_aprobada extends AnimationFragment {

    public Tx_aprobada() {
        set_default("$(P)repSale.wsc#print()");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_processando, container, false);
        TextView msg = v.findViewById(com.sylefen.pwjar.R.id.title);
        // The newline breaks the message into two lines in the title view.
        msg.setText("TRANSACCION\nAPROBADA");
        return v;
    }
}
