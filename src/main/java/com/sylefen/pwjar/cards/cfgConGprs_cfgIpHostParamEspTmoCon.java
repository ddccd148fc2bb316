/*
 * Input card with one right-aligned edit field whose starting value is the WML variable reference
 * $(WAIpHostTmoCon). fillTitle sets the field up as index 1. On OK, okClick reads that same index
 * back, calls cfgConexion.wsc setValor with the field variable vIpHostTmoCon, and then ends the
 * fragment.
 */
package com.sylefen.pwjar.cards;

import com.sylefen.pwjar.fragments.FragmentInput;
import com.renmevik.wmlsjava.WMLBrowser;

public class cfgConGprs_cfgIpHostParamEspTmoCon extends FragmentInput {
    public void fillTitle() {
        WMLBrowser.setVar("VWBACK", "#menuCfgIpHostParamEsp");
        setTitleText(WMLBrowser.substVar("CONEXION\nTIEMPO CONEXION", "var"));
        enableOkButton();
        setLabelText(
                1,
                "");
        setEditTextAttribs(
                1,
                "vIpHostTmoCon",
                "$(WAIpHostTmoCon)",
                "2N",
                "",
                "right",
                "",
                "",
                ".",
                "",
                "",
                "true",
                "",
                "");
    }
    public void okClick() {
        setInputVal(1);
        // The three setValor arguments are the field variable, the variable that seeded the field,
        // and menuCfgIpHostParamEsp, which is also the card stored in VWBACK.
        WMLBrowser.go("$(P)cfgConexion.wsc#setValor('vIpHostTmoCon', 'WAIpHostTmoCon', 'menuCfgIpHostParamEsp')");
        ((MainActivity) getActivity()).endFragment();
    }

}
