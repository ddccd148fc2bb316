/*
 * Jumps straight to the customer-copy step of the repserv script when its title is filled, then
 * closes itself.
 */
package com.sylefen.pwjar.cards;

import com.sylefen.pwjar.fragments.FragmentIdle;
import com.renmevik.wmlsjava.WMLBrowser;

public class repserv_receiptCliente extends FragmentIdle {

    public void fillTitle() {
        WMLBrowser.go("$(P)repserv.wsc#goCopiaCliente()");
        ((MainActivity)getActivity()).endFragment();
    }
}
