/*
 * Idle card that shows the app reference and print status from script variables. A click starts
 * printing the customer copy through the repserv script and ends the fragment.
 */
package com.sylefen.pwjar.cards;

import com.sylefen.pwjar.fragments.FragmentIdle;
import com.renmevik.wmlsjava.WMLBrowser;

public class repserv_copiaCliente extends FragmentIdle {

    public void click() {
        WMLBrowser.go("$(P)repserv.wsc#printCopiaCliente()");
        ((MainActivity) getActivity()).endFragment();
    }

    public void fillTitle() {
        WMLBrowser.setVar("VWKIDL", "");
        setTitleText(WMLBrowser.substVar("\n$vAppRef\n            \n            $vStatusPrint", "var"));
    }

}
