/*
 * Variant of the re-entry card that prefills the field from $(vRDescCampo) and, on OK, navigates
 * to the URL held in vUrlConfirmaCampo. fillTitle itself sets that variable to
 * goEnterRServDescCampo and sets vRDesc to true, so OK reaches that script unless
 * vUrlConfirmaCampo changes between fillTitle and okClick.
 */
package com.sylefen.pwjar.cards;

import com.sylefen.pwjar.fragments.FragmentInput;
import com.renmevik.wmlsjava.WMLBrowser;

public class posserv_servRDescCampoTarj extends FragmentInput {

    public posserv_servRDescCampoTarj() {

    }

    @Override
    public void okClick() {

        setInputVal(1);
        // The target is the reference $(vUrlConfirmaCampo), not a fixed URL, so whatever fillTitle
        // stored there decides where OK goes.
        WMLBrowser.go("$(vUrlConfirmaCampo)");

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

        // Both variables are rewritten every time the title is filled, before the title and field
        // are built.
        WMLBrowser.setVar("vRDesc", "true" );
        WMLBrowser.setVar("vUrlConfirmaCampo", "$(P)posserv.wsc#goEnterRServDescCampo" );

        String substTitle = WMLBrowser.substVar("$(vTitleDesInsCard)\nREINGRESE\n$(vLabelCampo):", "var");
        setTitleText(substTitle);

        enableOkButton();
        enableCancelButton();

        setLabelText(1, "");
        setEditTextAttribs(1, "vRDescCampo", "$(vRDescCampo)", WMLBrowser.getVar("vFormatCampo"),
                WMLBrowser.getVar("vTypeCampo"), "right", WMLBrowser.getVar("vLongCampo"),
                WMLBrowser.getVar("vSize"), ".", "", "", "false", "", "");
    }
}
