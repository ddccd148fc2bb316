/*
 * Yes/no card for the installments question: each option names the valEnterShare script target,
 * the variable vShare and a value read from vShareNo or vShareSi. Only the label strings change
 * with vContado. The options are set before super.onCreateView builds the view, and fillTitle
 * empties vShare.
 */
package com.sylefen.pwjar.cards;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sylefen.posweb_app.R;
import com.sylefen.pwjar.fragments.FragmentYesNo;
import com.renmevik.wmlsjava.WMLBrowser;

public class sale_enterShare extends FragmentYesNo {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setTitleTextId(R.string.pregunta_cuotas);
        // A result of 0 from compareTo means vContado is exactly "1"; any other value takes the
        // else branch with the installment labels.
        if(WMLBrowser.getVar("vContado").compareTo("1")==0) {
            setNo(new FragmentYesNo.Option("$(CONFIGDCC)$(P)sale.wsc#valEnterShare()", "vShare", WMLBrowser.getVar("vShareNo"), R.string.no_contado));
            setYes(new FragmentYesNo.Option("$(CONFIGDCC)$(P)sale.wsc#valEnterShare()", "vShare", WMLBrowser.getVar("vShareSi"), R.string.si_contado));
        }
        else {
            setNo(new Option("$(CONFIGDCC)$(P)sale.wsc#valEnterShare()", "vShare", WMLBrowser.getVar("vShareNo"), R.string.no_cuotas));
            setYes(new Option("$(CONFIGDCC)$(P)sale.wsc#valEnterShare()", "vShare", WMLBrowser.getVar("vShareSi"), R.string.si_cuotas));
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }
    @Override
    public void fillTitle() {
        // vShare is emptied here, so it only gets a value from the option the user picks.
        WMLBrowser.setVar("vShare", "");
    }
}
