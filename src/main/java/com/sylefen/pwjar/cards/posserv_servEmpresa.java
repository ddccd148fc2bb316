/*
 * Input card that collects a company code in vEmpresa. fillTitle sets up the single field, OK
 * commits it and hands control to the valServEmpresa() script in posserv.wsc, and cancel requests
 * the PUCANCEL target; both buttons then close the card.
 */
package com.sylefen.pwjar.cards;

import com.sylefen.pwjar.fragments.FragmentInput;
import com.renmevik.wmlsjava.WMLBrowser;

public class posserv_servEmpresa extends FragmentInput {

    public posserv_servEmpresa() {

    }

    @Override
    public void okClick() {

        // Field 1 is committed before navigation, so the entered code is in place when the script
        // target is requested.
        setInputVal(1);
        WMLBrowser.go("$(P)posserv.wsc#valServEmpresa()");

        // The host activity must be a MainActivity for this cast to work, and endFragment runs
        // only after the request has been made.
        MainActivity activity = (MainActivity) getActivity();
        activity.endFragment();
    }

    @Override
    public void cancelClick(){

        WMLBrowser.go("@$(PUCANCEL)");

        MainActivity activity = (MainActivity) getActivity();
        activity.endFragment();
    }
    @Override
    public void fillTitle() {

        String substTitle = WMLBrowser.substVar("$(vTitleServicio)\nEMPRESA:", "var");
        setTitleText(substTitle);

        enableOkButton();
        enableCancelButton();

        setLabelText(1, "");
        // The format mask 4N and the other attributes are passed exactly as written, with the
        // field bound to vEmpresa.
        setEditTextAttribs(1, "vEmpresa", "", "4N", "text", "right",
                "", "", ".", "", "", "false", "", "");
    }
}
