/*
 * Prompts for a bin of up to six digits (WML format 6N) in field 1, bound to vBineDif. OK runs
 * validateBinCuoDif in sistema.wsc, while cancel returns to menuBinesDif in menuSist.wml.
 */
package com.sylefen.pwjar.cards;

import com.sylefen.pwjar.fragments.FragmentInput;
import com.renmevik.wmlsjava.WMLBrowser;

public class cfgBinesCuoDif_binesDifAdd1 extends FragmentInput {

	public void okClick() {
		setInputVal(1);
		WMLBrowser.setVar("input_var", "$vBineDif");
		WMLBrowser.setVar("vBineDif", "");
		WMLBrowser.go("$(P)sistema.wsc#validateBinCuoDif();");
		((MainActivity)getActivity()).endFragment();
	}

	public void cancelClick() {
		WMLBrowser.go("@$(P)menuSist.wml#menuBinesDif");
		((MainActivity)getActivity()).endFragment();
	}

	public void fillTitle() {
        // VWBACK is given the same target that cancelClick navigates to, so both back routes lead
        // to menuBinesDif.
        WMLBrowser.setVar("VWBACK", "$(P)menuSist.wml#menuBinesDif");
        setTitleText(WMLBrowser.substVar("AGREGAR BIN DIF\nINGRESE BIN:", "var"));
        enableOkButton();
        enableCancelButton();
        setLabelText(1, "");
        setEditTextAttribs(1, "vBineDif", "", "6N", "text", "left", "", "", ".", "", "", "", "true", "");
    }
}
