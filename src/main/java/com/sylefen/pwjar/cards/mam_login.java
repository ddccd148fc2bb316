/*
 * Password prompt for the validaSenha script. fillTitle clears vSenAtual and binds the masked
 * field to it, okClick copies the entry into vSenAtual and calls the script, and cancel returns to
 * the target in VWGO.
 */
package com.sylefen.pwjar.cards;

import com.sylefen.pwjar.fragments.FragmentMultType;
import com.renmevik.wmlsjava.WMLBrowser;

import java.util.ArrayList;

public class mam_login extends FragmentMultType {

    @Override
    public void okClick() {
        // This must come before go so validaSenha reads the newly typed value rather than the
        // cleared one.
        setInputVal(1);
        WMLBrowser.go("$(P)mam.wmlsc#validaSenha()");
        ((MainActivity) getActivity()).endFragment();
    }

    @Override
    public void cancelClick() {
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
        // Cleared first so a password from an earlier visit does not stay in the shared variable.
        WMLBrowser.setVar("vSenAtual", "");
        WMLBrowser.setVar("VWBACK", "$(VWGO)");
        WMLBrowser.setVar("VWENAL", "0");
        WMLBrowser.setVar("VWKIDL", "$(WAKIDL)");
        setTitleText(WMLBrowser.substVar("$(WTITLE)", "var"));
        enableOkButton();
        enableCancelButton();
        setLabelText(1, WMLBrowser.substVar("\n\t\t\t $(vMsgSenha): ", "var"));
        setEditTextAttribs(1, "vSenAtual", "", "6M", "password", "right", "", "", ".", "", "", "", "", "");
    }
}
