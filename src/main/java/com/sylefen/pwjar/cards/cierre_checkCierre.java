/*
 * Yes/no prompt whose title comes from the tvMemoriaLlena string resource. No leads to $(PUIDLE),
 * Yes leads to cierre.wsc#start, and both options are set before the base view is created.
 */
package com.sylefen.pwjar.cards;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sylefen.posweb_app.R;
import com.sylefen.pwjar.fragments.FragmentYesNo;

public class cierre_checkCierre extends FragmentYesNo {


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setTitleTextId(R.string.tvMemoriaLlena);
        setNo(new Option("$(PUIDLE)", "", "", R.string.no_generico));
        setYes(new Option("$(P)cierre.wsc#start", "", "", R.string.si_generico));
        // The title and both options are set before super.onCreateView so the base class has them
        // when it builds the view.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * Left empty so the title set in onCreateView is not replaced.
     */
    @Override
    public void fillTitle() {
    }
}
