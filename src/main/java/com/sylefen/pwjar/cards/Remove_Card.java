package com.sylefen.pwjar.cards;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sylefen.posweb_app.R;
import com.sylefen.pwjar.fragments.AnimationFragment;

/**
 * Asks for the card to be taken out while JARNEXTCARD (by default go.wsc#goIdle, which waits for
 * the removal) runs.
 */
public class Remove_Card extends AnimationFragment {

    public Remove_Card() {
        set_default("$(P)go.wsc#goIdle()");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_processando, container, false);
        TextView msg = v.findViewById(com.sylefen.pwjar.R.id.title);
        msg.setText("RETIRE LA TARJETA");
        return v;
    }
}
