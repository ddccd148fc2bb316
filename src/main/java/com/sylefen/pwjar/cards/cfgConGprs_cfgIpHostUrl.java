/*
 * Input card titled for the host URL. It shows one left-aligned field seeded from
 * $(WT01URLPrincipal), and on OK it passes vURLPrincipal to cfgConexion.wsc setValor with
 * menuCfgIpHost as the return card. It matches the port card except for its variable names, title,
 * fourth attribute "50m" and left alignment.
 */
package com.sylefen.pwjar.cards;

import com.sylefen.pwjar.fragments.FragmentInput;
import com.renmevik.wmlsjava.WMLBrowser;

public class cfgConGprs_cfgIpHostUrl extends FragmentInput {
    public void fillTitle() {
        WMLBrowser.setVar("VWBACK", "#menuCfgIpHost");
        setTitleText(WMLBrowser.substVar("CONFIGURACION HOST\nURL", "var"));
        enableOkButton();
        setLabelText(
                1,
                "");
        setEditTextAttribs(
                1,
                "vURLPrincipal",
                "$(WT01URLPrincipal)",
                "50m",
                "",
                "left",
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
        WMLBrowser.go("$(P)cfgConexion.wsc#setValor('vURLPrincipal', 'WT01URLPrincipal', 'menuCfgIpHost')");
        ((MainActivity) getActivity()).endFragment();
    }

}
