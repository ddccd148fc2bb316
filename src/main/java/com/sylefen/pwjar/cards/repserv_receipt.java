/*
 * Starts printing the service body as soon as the title is filled. AFTERPRINTSERV is set to the
 * customer-copy entry before the jump, and then the card ends.
 */
package com.sylefen.pwjar.cards;

import com.sylefen.pwjar.fragments.FragmentIdle;
import com.renmevik.wmlsjava.WMLBrowser;

public class repserv_receipt extends FragmentIdle {

    public void fillTitle() {
        WMLBrowser.setVar("AFTERPRINTSERV", "$(P)repserv.wsc#goCopiaCliente()");
        WMLBrowser.go("$(P)repserv.wsc#printBodyServ()");
        ((MainActivity) getActivity()).endFragment();
    }

}
