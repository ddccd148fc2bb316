/*
 * Edits three values in one form and saves them through the salvaConfigTerm script. fillTitle
 * binds fields 1 to 3 to vPWMAMTERM, vPWMAMURL and vPWCUSTOM and seeds each from its stored
 * counterpart. okClick copies every field into its variable before the script runs, so the script
 * sees the edited values.
 */
package com.sylefen.pwjar.cards;

import com.sylefen.pwjar.fragments.FragmentMultType;
import com.renmevik.wmlsjava.WMLBrowser;

import java.util.ArrayList;

public class mam_configTerm extends FragmentMultType {

    @Override
    public void okClick() {
        // These indexes must match the ones passed to setLabelText and setEditTextAttribs in
        // fillTitle, or a field's value lands in the wrong variable.
        setInputVal(1);
        setInputVal(2);
        setInputVal(3);
        WMLBrowser.go("$(P)mam.wmlsc#salvaConfigTerm()");
        ((MainActivity) getActivity()).endFragment();
    }

    @Override
    public ArrayList fillMenu() {
        ArrayList arrayList = new ArrayList();
        return arrayList;
    }

    @Override
    public void click(int position) {
        ((MainActivity) getActivity()).endFragment();
    }

    @Override
    public void fillTitle() {
        setTitleText(WMLBrowser.substVar("$(WTITLE)", "var"));
        enableOkButton();
        setLabelText(1, "\n\t\t\tTERM.:");
        setEditTextAttribs(1, "vPWMAMTERM", "$(PWMAMTERM)", "$(WATERMFORMAT)", "", "right", "", "", ".", "", "", "", "", "");

        // MAM URL
        setLabelText(2, WMLBrowser.substVar(" $(vMsgURL):", "var"));
        setEditTextAttribs(2, "vPWMAMURL", "$(PWMAMURL)", "*m", "", "right", "", "16", ".", "", "", "", "", "");


        // Extra custom field
        setLabelText(3, "CUSTOM:");
        setEditTextAttribs(3, "vPWCUSTOM", "$(PWCUSTOM)", "*m", "", "right", "", "10", ".", "", "", "", "", "");
    }
}
