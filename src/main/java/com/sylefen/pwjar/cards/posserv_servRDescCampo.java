/*
 * Re-entry card for one field whose format, type, length and size come from vFormatCampo,
 * vTypeCampo, vLongCampo and vSize, which earlier cards set. On OK it commits the value to
 * vRDescCampo, records input_key and input_var, and runs goEnterRServDescCampo in posserv.wsc.
 */
package com.sylefen.pwjar.cards;

import com.sylefen.pwjar.fragments.FragmentInput;
import com.renmevik.wmlsjava.WMLBrowser;

public class posserv_servRDescCampo extends FragmentInput {

    public posserv_servRDescCampo() {

    }

    @Override
    public void okClick() {

        setInputVal(1);
        // Both variables are set after the commit and before navigation, so they are in place when
        // goEnterRServDescCampo is requested.
        WMLBrowser.setVar("input_key", "enter");
        WMLBrowser.setVar("input_var", "vRDescCampo");
        WMLBrowser.go("$(P)posserv.wsc#goEnterRServDescCampo");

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

        String substTitle = WMLBrowser.substVar("$(vTitleDesInsCard)\nREINGRESE\n$(vLabelCampo):", "var");
        setTitleText(substTitle);

        enableOkButton();
        enableCancelButton();

        setLabelText(1, "");
        // The attributes are read with getVar when the title is built, so later changes to
        // vFormatCampo and the others do not reach this field.
        setEditTextAttribs(1, "vRDescCampo", "", WMLBrowser.getVar("vFormatCampo"),
                WMLBrowser.getVar("vTypeCampo"), "right", WMLBrowser.getVar("vLongCampo"),
                WMLBrowser.getVar("vSize"), ".", "", "true", "true", "false", "true");
    }
}
