/*
 * Asks for the serial in one 8-digit field bound to vSerie. The field is prefilled from
 * WATerminalID, or from SERLNO when the terminal ID is all zeros. OK stores the input, runs the
 * goSerie init script and closes the fragment.
 */
package com.sylefen.pwjar.cards;

import com.sylefen.pwjar.fragments.FragmentInput;
import com.renmevik.wmlsjava.WMLBrowser;

public class ini_serie extends FragmentInput {
    @Override
    public void okClick() {
        setInputVal(1);
        WMLBrowser.go("$(P)ini.wsc#goSerie()");
        ((MainActivity) getActivity()).endFragment();
    }

    // Last 8 characters of the device serial number
    public static String getSerie() {
        String sSerie;
        sSerie = WMLBrowser.getVar("SERLNO");
        // SERLNO must have at least 8 characters, or substring throws, and a null value would
        // throw as well. For example, "ABC1234567890" starts at index 5 and gives "34567890".
        sSerie = sSerie.substring(sSerie.length() - 8);
        return sSerie;
    }

    @Override
    public void fillTitle() {
        setTitleText(WMLBrowser.substVar("INICIALIZAR\nSERIE", "var"));
        enableOkButton();

        String sSerie = WMLBrowser.getVar("WATerminalID");
        // Only the exact text "00000000" triggers the SERLNO fallback, so any other stored ID is
        // shown as it is.
        if (sSerie.compareTo("00000000") == 0) {
            sSerie = getSerie();
        }
        setLabelText(1, "");
        setEditTextAttribs(1, "vSerie", sSerie, "8N", "", "right", "", "", ".", "", "", "", "true", "");
    }

}
