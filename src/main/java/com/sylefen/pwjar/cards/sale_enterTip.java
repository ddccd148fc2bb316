/*
 * Yes/no card for the tip question. The no option goes to the afterEnterTip script function with
 * vTip "2", and the yes option goes to the enterTipAmount card with vTip "1".
 */
package com.sylefen.pwjar.cards;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sylefen.posweb_app.R;
import com.sylefen.pwjar.fragments.FragmentYesNo;
import com.renmevik.wmlsjava.WMLBrowser;

public class sale_enterTip extends FragmentYesNo {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setTitleTextId(R.string.pregunta_propina);
        setNo(new Option("$(P)sale.wsc#afterEnterTip", "vTip","2", R.string.no_propina));
        // In WML a target that starts with '#' names a card in the current deck, so yes opens
        // another card instead of calling a script.
        setYes(new Option("#enterTipAmount", "vTip", "1", R.string.si_propina));
        return super.onCreateView(inflater, container, savedInstanceState);
    }
    @Override
    public void fillTitle() {
        // vTip is emptied so that only the chosen option sets it.
        WMLBrowser.setVar("vTip", "");
    }
}
