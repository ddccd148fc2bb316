/*
 * Reads the sale amount through a currency-formatted edit field bound to vAmountp, then hands it
 * to the sale script for validation. Cancel goes to PUCANCEL.
 */
package com.sylefen.pwjar.cards;

import android.widget.EditText;

import com.sylefen.posweb_app.R;
import com.sylefen.pwjar.fragments.FragmentInputEX;
import com.renmevik.wmlsjava.WMLBrowser;

public class sale_enterAmount extends FragmentInputEX {

    public void okClick() {
        // Until the card is initialised, the amount is not used; the flow goes back to the
        // configured idle card instead.
        if(isInitialized()) {
            setInputVal(1);
            ((MainActivity) getActivity()).setVoucherType("");
            WMLBrowser.go("$(P)sale.wsc#valEnterAmount()");
        } else {
            WMLBrowser.go("$(P)vp1.wml#idleConfigurado");
        }
        // The text watcher attached in fillTitle is removed on both exits, so it no longer reacts
        // to the field after this card closes.
        et.removeTextChangedListener(tw);
        ((MainActivity) getActivity()).endFragment();
    }

    public void cancelClick() {
        WMLBrowser.go("@$(PUCANCEL)");
        et.removeTextChangedListener(tw);
        ((MainActivity) getActivity()).endFragment();
    }

    public void fillTitle() {
        ((MainActivity)getActivity()).enableDrawer();
        // et must be assigned before useTextWatcher, which works on that field.
        et = (EditText) view.findViewById(R.id.editTextValue1);
        useTextWatcher();
        WMLBrowser.setVar("vAmount", "");
        WMLBrowser.setVar("VWBACK", "$(PUIDLE)");
        // Field 1 is bound to vAmountp using the formatoCampo format and the currency type,
        // right-aligned.
        setEditTextAttribs(1, "vAmountp", "", WMLBrowser.getVar("formatoCampo"), "currency", "right", "", "12",  "", "", "", "false", "", "");
    }


}
