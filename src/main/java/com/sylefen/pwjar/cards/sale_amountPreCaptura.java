/*
 * Fills the title with the sale title and amount, then routes straight to the card-insert screen
 * with JARNEXTCARD set to the after-tip step of the sale script.
 */
package com.sylefen.pwjar.cards;

import com.sylefen.pwjar.fragments.FragmentIdle;
import com.renmevik.wmlsjava.WMLBrowser;

public class sale_amountPreCaptura extends FragmentIdle {

    /**
     * Repeats the routing done in fillTitle, and also cancels the inherited countDownTimer before
     * ending.
     */
    public void click() {
        WMLBrowser.setVar("JARNEXTCARD", "$(P)sale.wsc#afterEnterTip");
        WMLBrowser.go("$(P)Insert.wml#Card");
        countDownTimer.cancel();
        ((MainActivity) getActivity()).endFragment();
    }

    public void fillTitle() {
        setTitleText(WMLBrowser.substVar("$(vSaleTitle1)\nMONTO:\n$(vCurrencySimbol) $(vAmountp)", "var"));
        WMLBrowser.setVar("JARNEXTCARD", "$(P)sale.wsc#afterEnterTip");
        WMLBrowser.go("$(P)Insert.wml#Card");
        ((MainActivity) getActivity()).endFragment();
    }

}
