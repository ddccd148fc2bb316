/*
 * Variant of the password prompt that also shows the WATOKEN value in the field label. fillTitle
 * clears vSenAtual, sets VWBACK, VWENAL and VWKIDL, and binds the masked field. okClick stores the
 * entry and calls validaSenhaTk, while cancel returns to the VWGO target.
 */
package com.sylefen.pwjar.cards;

import com.sylefen.pwjar.fragments.FragmentMultType;
import com.renmevik.wmlsjava.WMLBrowser;

import java.util.ArrayList;

public class mam_loginTk extends FragmentMultType {

    @Override
    public void okClick() {
        setInputVal(1);
        WMLBrowser.go("$(P)mam.wmlsc#validaSenhaTk()");
        ((MainActivity) getActivity()).endFragment();
    }

    @Override
    public void cancelClick() {
            // Cancel goes to the VWGO target with an @ prefix, while VWBACK holds it without one.
            WMLBrowser.go("@$(VWGO)");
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
        WMLBrowser.setVar("vSenAtual", "");
        WMLBrowser.setVar("VWBACK", "$(VWGO)");
        WMLBrowser.setVar("VWENAL", "0");
        WMLBrowser.setVar("VWKIDL", "$(WAKIDL)");
        setTitleText(WMLBrowser.substVar("$(WTITLE)", "var"));
        enableOkButton();
        enableCancelButton();
        // The token is substituted once when the title is built, so a later WATOKEN change is not
        // shown until fillTitle runs again.
        setLabelText(1, WMLBrowser.substVar("\n\t\t    \n\t\t    TOKEN:  $(WATOKEN)\n\t\t\t\n\t\t\t $(vMsgSenha): ", "var"));
        setEditTextAttribs(1, "vSenAtual", "", "6M", "password", "right", "", "", ".", "", "", "", "", "");
    }
}
