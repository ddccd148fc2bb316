/*
 * Shows a yes/no confirmation card whose title is the correoConfirm string and whose amount slot
 * carries the customer email from vCorreoCliente. Once fillTitle runs, it skips the question: it
 * builds the voucher if vAlreadyBuilded is still empty, sets the report variables and jumps
 * straight to the sando card. setTitleSize hides the title and both buttons, so the user never
 * sees the choice.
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

public class report_digital extends FragmentYesNo {
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        setTitleTextId(R.string.correoConfirm);
        setCurrency("0");
        setAmount(WMLBrowser.getVar("vCorreoCliente"));
        setNo(new Option("$(P)correo.wml#input", "","",  R.string.no_anulacion));
        setYes(new Option("$(P)proces.wml#sando", "JARNEXTCARD","$(P)signature.wsc#sendingVoucher",  R.string.si_anulacion));
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    public void fillTitle() {
        ((MainActivity)getActivity()).enableDrawer();
        // vAlreadyBuilded acts as a once-only guard: clearVD and buildVoucher(0) run only while it
        // is empty, and it is set to "1" first so a later visit skips the rebuild.
        if(WMLBrowser.getVar("vAlreadyBuilded").equals("")) {
            WMLBrowser.setVar("vAlreadyBuilded", "1");
            ((MainActivity)getActivity()).clearVD();
            ((MainActivity)getActivity()).buildVoucher(0);
        }
        WMLBrowser.setVar("vReport", "1");
        // JARNEXTCARD is pointed at the report-sending entry rather than the voucher one given to
        // the Yes option, and vReport is set to 1 before the jump.
        WMLBrowser.setVar("JARNEXTCARD", "$(P)signature.wsc#sendingReport");
        WMLBrowser.go("$(P)proces.wml#sando");
        endFragment();
    }

    public void setTitleSize(final TextView titleTv) {
        titleTv.setVisibility(View.INVISIBLE);
        bNo.setVisibility(View.INVISIBLE);
        bSi.setVisibility(View.INVISIBLE);
    }
}
