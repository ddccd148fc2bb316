/*
 * Input card with one right-aligned field that starts from $(WT01TemporizadorRpta). okClick reads
 * field 1 and passes vTemporizadorRpta to cfgConexion.wsc setValor before ending the fragment.
 * fillTitle and okClick must keep using the same field index, 1.
 */
package com.sylefen.pwjar.cards;

import com.sylefen.pwjar.fragments.FragmentInput;
import com.renmevik.wmlsjava.WMLBrowser;

public class cfgConGprs_cfgIpHostParamEspTmoResp extends FragmentInput {
    public void fillTitle() {
        WMLBrowser.setVar("VWBACK", "#menuCfgIpHostParamEsp");
        setTitleText(WMLBrowser.substVar("CONEXION\nTIEMPO ESPECIALES RESPUESTA", "var"));
        enableOkButton();
        setLabelText(
                1,
                "");
        setEditTextAttribs(
                1,
                "vTemporizadorRpta",
                "$(WT01TemporizadorRpta)",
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
        // The stored variable name uses the WT01 prefix, not WA. The return card is still
        // menuCfgIpHostParamEsp, the same value put in VWBACK.
        WMLBrowser.go("$(P)cfgConexion.wsc#setValor('vTemporizadorRpta', 'WT01TemporizadorRpta', 'menuCfgIpHostParamEsp')");
        ((MainActivity) getActivity()).endFragment();
    }

}
