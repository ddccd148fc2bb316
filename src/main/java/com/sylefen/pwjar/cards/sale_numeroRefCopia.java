/*
 * Input card for the reference number of a voucher to copy. The value goes into vNumReciboCanc and
 * OK runs copiaVoucher in admin.wsc. When EXTOP is not empty, fillTitle also sets the environment
 * value EXTRESPONSE to EXTRES=13.
 */
package com.sylefen.pwjar.cards;

import com.sylefen.pwjar.fragments.FragmentInput;
import com.renmevik.wmlsjava.WMLBrowser;

public class sale_numeroRefCopia extends FragmentInput {
    @Override
    public void okClick() {
        setInputVal(1);
        WMLBrowser.go("$(P)admin.wsc#copiaVoucher()");
        ((MainActivity)getActivity()).endFragment();
    }

    @Override
    public void cancelClick() {
        WMLBrowser.go("@$(PUCANCEL)");
        ((MainActivity)getActivity()).endFragment();
    }

    @Override
    public void fillTitle() {
        WMLBrowser.setVar("vNumReciboCanc", "");
        setTitleText("COPIA DE VOUCHER");
        // This runs only when EXTOP holds some text.
        if(WMLBrowser.getVar("EXTOP").compareTo("")!=0) {
            WMLBrowser.setEnv("EXTRESPONSE", "EXTRES=13");
        }
        enableOkButton();
        enableCancelButton();
        setLabelText(1, "\n\t\t\t#. REFERENCIA: ");
        // The WML mask 4N accepts up to four numeric characters.
        setEditTextAttribs(1, "vNumReciboCanc", "", "4N", "", "center", "", "", ".", "", "", "false", "false", "");
    }
}
