/*
 * Yes/no confirmation for a refund that shows the currency symbol and the vAmountRefundp amount.
 * Yes runs processISO in refund.wsc, and no goes to the PUCANCEL URL. Both options name vShare
 * with an empty value.
 */
package com.sylefen.pwjar.cards;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sylefen.posweb_app.R;
import com.sylefen.pwjar.fragments.FragmentYesNo;
import com.renmevik.wmlsjava.WMLBrowser;

public class sale_showAmountRefund extends FragmentYesNo {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setTitleTextId(R.string.pregunta_anulacion);
        setCurrency(WMLBrowser.getVar("vCurrencySimbol"));
        setAmount(WMLBrowser.getVar("vAmountRefundp"));
        setNo(new FragmentYesNo.Option("@$(PUCANCEL)", "vShare", "", R.string.no_anulacion));
        setYes(new FragmentYesNo.Option("$(P)refund.wsc#processISO()", "vShare", "", R.string.si_anulacion));
        return super.onCreateView(inflater, container, savedInstanceState);
    }
    @Override
    public void fillTitle() {
        // The title is built by substituting vSaleTitle1, the currency symbol and the refund
        // amount into a multi-line string.
        setTitleText(WMLBrowser.substVar("$(vSaleTitle1)\nMONTO:\n\t\t\t\n\t\t\t$(vCurrencySimbol)    $(vAmountRefundp)", "var"));
    }
}
