/*
 * Same input card as the TPDU 1 screen, but field 1 uses vTPDUSecundario, prefilled from
 * WT01TPDUSecundario. OK passes both names to cfgHost.wsc#setValor with menuConfigHost as the
 * following card.
 */
package com.sylefen.pwjar.cards;

import com.sylefen.pwjar.fragments.FragmentInput;
import com.renmevik.wmlsjava.WMLBrowser;

public class cfgHost_changeTPDUSecundario extends FragmentInput {

    @Override
    public void fillTitle() {
        WMLBrowser.setVar("VWBACK", "$(P)menuSist.wml#menuConfigHost");
        setTitleText(WMLBrowser.substVar("CONFIGURAR HOST\nTPDU 2 AUTORIZ","var"));
        enableOkButton();
        setLabelText(1, "");
        setEditTextAttribs(1, "vTPDUSecundario", "$(WT01TPDUSecundario)", "10N", "", "right", "", "", ".", "", "", "false", "true", "");
    }

    @Override
    public void okClick() {
        // setInputVal(1) runs before go, so the field is stored before the script call is
        // requested.
        setInputVal(1);
        WMLBrowser.go("$(P)cfgHost.wsc#setValor('vTPDUSecundario', 'WT01TPDUSecundario', '$(P)menuSist.wml#menuConfigHost')");
        ((MainActivity)getActivity()).endFragment();
    }
}
