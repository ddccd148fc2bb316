package com.sylefen.pwjar.cards;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sylefen.posweb_app.R;
import com.sylefen.pwjar.fragments.AnimationFragment;

/**
 * Shown while a voucher prints. The printing script comes from JARNEXTCARD, or else from
 * vAFTCOPIACL (the client copy).
 */
public class Print_client extends AnimationFragment {

    public Print_client() {
        set_default("$(vAFTCOPIACL)");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_processando, container, false);
        TextView msg = v.findViewById(com.sylefen.pwjar.R.id.title);
        msg.setText("IMPRIMIENDO\nESPERE UN MOMENTO");
        return v;
    }
}
