/*
 * Input card for the terminal ID. Field 1 is declared with vTerminalID, uses format "8N" and
 * starts from $(WATerminalID); okClick passes the value to setValor without checking it.
 */
package com.sylefen.pwjar.cards;

import com.sylefen.pwjar.fragments.FragmentInput;
import com.renmevik.wmlsjava.WMLBrowser;

public class cfgComercio_changeTerminalID extends FragmentInput {
    @Override
    public void okClick() {
        // setInputVal(1) runs before go, so setValor is called after field 1 has been read.
        setInputVal(1);
        WMLBrowser.go("$(P)cfgComercio.wsc#setValor('vTerminalID', 'WATerminalID')");
        ((MainActivity)getActivity()).endFragment();
    }

    @Override
    public void fillTitle() {
        setTitleText(WMLBrowser.substVar("CONFIGURACION COMERCIO\nTERMINAL ID","var"));
        enableOkButton();
        setLabelText(1, "");
        setEditTextAttribs(1,"vTerminalID","$(WATerminalID)","8N", "","right","","", ".", "","","","true","");
    }
}
