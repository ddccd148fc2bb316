/*
 * Input card titled for the host port. It shows one right-aligned field seeded from
 * $(WT01PuertoPrincipal). On OK it sends the field variable vPuertoPrincipal to cfgConexion.wsc
 * setValor and ends the fragment. Both VWBACK and the setValor return card are menuCfgIpHost.
 */
package com.sylefen.pwjar.cards;

import com.sylefen.pwjar.fragments.FragmentInput;
import com.renmevik.wmlsjava.WMLBrowser;

public class cfgConGprs_cfgIpHostPuerto extends FragmentInput {
    public void fillTitle() {
        WMLBrowser.setVar("VWBACK", "#menuCfgIpHost");
        setTitleText(WMLBrowser.substVar("CONFIGURACION HOST\nPUERTO", "var"));
        enableOkButton();
        setLabelText(
                1,
                "");
        setEditTextAttribs(
                1,
                "vPuertoPrincipal",
                "$(WT01PuertoPrincipal)",
                "5N",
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
        // Index 1 is the only field that setEditTextAttribs configures in fillTitle.
        setInputVal(1);
        WMLBrowser.go("$(P)cfgConexion.wsc#setValor('vPuertoPrincipal', 'WT01PuertoPrincipal', 'menuCfgIpHost')");
        ((MainActivity) getActivity()).endFragment();
    }

}
