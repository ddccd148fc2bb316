/*
 * Sets the title resource and both options in onCreateView before the FragmentYesNo view is built,
 * and leaves fillTitle empty.
 */
package com.sylefen.pwjar.cards;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sylefen.posweb_app.R;
import com.sylefen.pwjar.fragments.FragmentYesNo;

/**
 * Asks before the settlement: yes runs cierre.wsc#start, no goes back to idle.
 */
public class cierre_confirmCierre extends FragmentYesNo {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setTitleTextId(R.string.pregunta_cierre);
        setNo(new Option("$(PUIDLE)", "", "", R.string.no_generico));
        setYes(new Option("$(P)cierre.wsc#start", "", "", R.string.si_generico));
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * Left empty; the title is given as a resource id in onCreateView instead.
     */
    @Override
    public void fillTitle() {
    }
}
