/*
 * Input card that edits one value. Field 1 is bound to vTPDUPrincipal and prefilled from
 * WT01TPDUPrincipal. On OK, cfgHost.wsc#setValor is called with those two names and the
 * menuConfigHost card.
 */
package com.sylefen.pwjar.cards;

import com.sylefen.pwjar.fragments.FragmentInput;
import com.renmevik.wmlsjava.WMLBrowser;

public class cfgHost_changeTPDUPrincipal extends FragmentInput {
    @Override
    public void fillTitle() {
        WMLBrowser.setVar("VWBACK", "$(P)menuSist.wml#menuConfigHost");
        setTitleText(WMLBrowser.substVar("CONFIGURAR HOST\nTPDU 1 AUTORIZ","var"));
        enableOkButton();
        setLabelText(1, "");
        setEditTextAttribs(1, "vTPDUPrincipal", "$(WT01TPDUPrincipal)", "10N", "", "right", "", "", ".", "", "", "false", "true", "");
    }

    @Override
    public void okClick() {
        // Field 1 is stored before navigating. Only OK is enabled, so leaving without saving
        // relies on the VWBACK set in fillTitle.
        setInputVal(1);
        WMLBrowser.go("$(P)cfgHost.wsc#setValor('vTPDUPrincipal', 'WT01TPDUPrincipal', '$(P)menuSist.wml#menuConfigHost')");
        ((MainActivity)getActivity()).endFragment();
    }
}
