/*
 * Lets the user choose between the currency in vCurrencyCod and the one in vLCurrCodeAlp. The
 * layout is filled from script variables, and the choice is stored in vTipoDcc as 1 or 0 before
 * selectDCC runs. onCreateView inflates fragment_dcc itself and calls fillTitle directly, so view
 * is set before any lookup. Both choice handlers cancel the 20-second timer before ending the
 * fragment; if the timer finishes first, it jumps to the PUCANCEL target instead.
 */
package com.sylefen.pwjar.cards;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.sylefen.posweb_app.R;
import com.sylefen.pwjar.fragments.FragmentIdle;
import com.sylefen.pwjar.util.UtilsKt;
import com.renmevik.wmlsjava.Lang;
import com.renmevik.wmlsjava.WMLBrowser;

public class sale_DCC extends FragmentIdle {
    /**
     * Language buttons, looked up and given listeners in fillTitle.
     */
    Button exLang, esLang;

    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        layoutId = R.layout.fragment_dcc;
        view = inflater.inflate(layoutId, container, false);
        fillTitle();
        return view;
    }

    public void onPesosClick() {
        WMLBrowser.setVar("vTipoDcc", "1");
        WMLBrowser.go("$(P)sale.wsc#selectDCC");
        // The timer is cancelled here so onFinish cannot still fire and navigate to PUCANCEL after
        // a choice was made.
        countDownTimer.cancel();
        endFragment();
    }

    public void onExtranjeroClick() {
        WMLBrowser.setVar("vTipoDcc", "0");
        WMLBrowser.go("$(P)sale.wsc#selectDCC");
        countDownTimer.cancel();
        endFragment();
    }

    public void onExLangCLick() {

    }

    public void onEsLangCLick() {
        
    }

    public void fillTitle() {
        WMLBrowser.setVar("VWKIDL", "");
        WMLBrowser.setVar("VWKURL", "");
        setTitleText(getString(R.string.dcc_title));
        TextView currency = view.findViewById(R.id.currency1);
        currency.setText(WMLBrowser.getVar("vLCurrCodeAlp"));
        currency = view.findViewById(R.id.currency2);
        currency.setText(WMLBrowser.getVar("vCurrencyCod"));
        TextView exAmount = view.findViewById(R.id.amount1);
        // Dots are stripped before parsing, so a value such as "1.234" becomes 1234 and is passed
        // to formatToCurrency as an integer.
        exAmount.setText(UtilsKt.formatToCurrency(Lang.parseInt(WMLBrowser.getVar("vValDCC").replace(".", ""))));
        // The same formatted figure is stored in vAmountDccp for later script use.
        WMLBrowser.setVar("vAmountDccp", UtilsKt.formatToCurrency(Lang.parseInt(WMLBrowser.getVar("vValDCC").replace(".", ""))));
        ImageView flag = view.findViewById(R.id.flag1);
        // Each flag is chosen from the same currency code as its amount row: flag1 follows
        // vLCurrCodeAlp and flag2 follows vCurrencyCod.
        flag.setImageResource(UtilsKt.getFlagId(WMLBrowser.getVar("vLCurrCodeAlp")));
        flag = view.findViewById(R.id.flag2);
        flag.setImageResource(UtilsKt.getFlagId(WMLBrowser.getVar("vCurrencyCod")));
        TextView nationalAmount = view.findViewById(R.id.amount2);
        nationalAmount.setText(WMLBrowser.getVar("vValNacp"));
        TextView cambio = view.findViewById(R.id.cambio);
        // cambio_text is filled with the rate from vExcRatDCCp and the code from vLCurrCodeAlp, in
        // that order.
        String cambioText = getString(R.string.cambio_text, WMLBrowser.getVar("vExcRatDCCp"), WMLBrowser.getVar("vLCurrCodeAlp"));
        cambio.setText(cambioText);
        Button bt = view.findViewById(R.id.buttonPesos);
        bt.setText(WMLBrowser.getVar("vCurrencyCod"));
        bt = view.findViewById(R.id.buttonExtranjero);
        bt.setText(WMLBrowser.getVar("vLCurrCodeAlp"));
        // The buttons are looked up again only to attach listeners; the labels set above stay as
        // they are.
        bt = view.findViewById(R.id.buttonPesos);
        bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPesosClick();
            }
        });
        bt = view.findViewById(R.id.buttonExtranjero);
        bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onExtranjeroClick();
            }
        });
        exLang = view.findViewById(R.id.ex);
        esLang = view.findViewById(R.id.es);
        exLang.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onExLangCLick();
            }
        });
        esLang.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onEsLangCLick();
            }
        });
        // A new 20-second timer is made on every fillTitle call. It ticks every 100 ms, does no
        // work per tick, and is stored in the inherited field that the click handlers cancel.
        countDownTimer = new CountDownTimer(20000, 100) {
            public void onTick(long millisUntilFinished) {
                //DO NOTHING
            }

            // Timeout path: if no choice is made within 20 seconds, the flow goes to PUCANCEL and
            // the fragment ends.
            public void onFinish() {
                WMLBrowser.go("$(PUCANCEL)");
                ((MainActivity) getActivity()).endFragment();
            }
        };
        countDownTimer.start();
    }
}
