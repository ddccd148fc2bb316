/*
 * Technician password prompt: fillTitle clears vSenAtual and binds field 1 to it, and okClick
 * stores the entry and calls validaSenha2. It has no cancel button, and back runs goMenuCard
 * instead of returning to VWGO.
 */
package com.sylefen.pwjar.cards;

import com.sylefen.pwjar.fragments.FragmentMultType;
import com.renmevik.wmlsjava.WMLBrowser;

import java.util.ArrayList;

public class mam_login2 extends FragmentMultType {

    @Override
    public void okClick() {
        // This must come before go so validaSenha2 reads the newly typed value rather than the
        // value cleared in fillTitle.
        setInputVal(1);
        WMLBrowser.go("$(P)mam.wmlsc#validaSenha2()");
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
        WMLBrowser.setVar("VWBACK", "$(P)mam.wmlsc#goMenuCard()");
        setTitleText(WMLBrowser.substVar("$(WTITLE)", "var"));
        enableOkButton();
        setLabelText(1, WMLBrowser.substVar("\n\t\t\t $(vMsgSenhaTec): ", "var"));
        setEditTextAttribs(1, "vSenAtual", "", "6M", "password", "right", "", "", ".", "", "", "", "", "");
    }
}
