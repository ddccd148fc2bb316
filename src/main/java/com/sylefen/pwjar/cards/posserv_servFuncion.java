/*
 * Input card that collects a function code in vFuncion. fillTitle sets up the single field, OK
 * commits it and hands control to the valServFunction() script in posserv.wsc, and cancel requests
 * the PUCANCEL target; both buttons then close the card.
 */
package com.sylefen.pwjar.cards;

import com.sylefen.pwjar.fragments.FragmentInput;
import com.renmevik.wmlsjava.WMLBrowser;

public class posserv_servFuncion extends FragmentInput {

    public posserv_servFuncion() {


    }

    @Override
    public void okClick() {

        // The field is committed before navigating, so vFuncion holds the entry when the script
        // target is requested.
        setInputVal(1);
        WMLBrowser.go("$(P)posserv.wsc#valServFunction()");

        // The host activity must be a MainActivity for this cast to work, and endFragment closes
        // the card after the request.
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

        String substTitle = WMLBrowser.substVar("$(vTitleServicio)\nFUNCION:", "var");
        setTitleText(substTitle);

        enableOkButton();
        enableCancelButton();

        setLabelText(1, "");
        // The format mask 3N is passed as written; this is the only attribute that differs from
        // the company card.
        setEditTextAttribs(1, "vFuncion", "", "3N", "text", "right",
                "", "", ".", "", "", "false", "", "");
    }
}
