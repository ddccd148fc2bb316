/*
 * Shows vMsg with an OK button, but fillTitle itself sets the boot flag, starts the boot script
 * and ends the fragment. OK would navigate to vUriTc before closing.
 */
package com.sylefen.pwjar.cards;

import com.sylefen.pwjar.fragments.FragmentMenu;
import com.renmevik.wmlsjava.WMLBrowser;

import java.util.ArrayList;

public class idle_apptc extends FragmentMenu {


    @Override
    public void okClick() {
        WMLBrowser.go("$(vUriTc)");
        ((MainActivity)getActivity()).endFragment();
    }

    @Override
    public ArrayList fillMenu() {
        ArrayList opcion = new ArrayList();
        return opcion;
    }

    @Override
    public void click(int opcion) {
        ((MainActivity)getActivity()).endFragment();
    }

    @Override
    public void fillTitle() {
        // VWKIDL is cleared and VWBACK is given the literal text "$vBackUrl" before the message is
        // drawn.
        WMLBrowser.setVar("VWKIDL", "");
        WMLBrowser.setVar("VWBACK", "$vBackUrl");

        setTitleText(WMLBrowser.substVar("\n" + WMLBrowser.getVar("vMsg"), "var"));
        enableOkButton();
        // WABOOT is set in the environment before go, so the boot entry point reads it as 1.
        WMLBrowser.setEnv("WABOOT", "1");
        WMLBrowser.go("$(P)go.wsc#boot");

        ((MainActivity)getActivity()).endFragment();
    }
}
