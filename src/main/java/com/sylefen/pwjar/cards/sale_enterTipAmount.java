/*
 * Input card for the tip amount, with a text watcher attached to the first edit field. OK stores
 * the field, runs valEnterTipAmount, removes the watcher and ends the fragment. Cancel goes to the
 * PUCANCEL URL and does the same cleanup. fillTitle must run before either click, because it is
 * where et is assigned.
 */
package com.sylefen.pwjar.cards;

import android.widget.EditText;

import com.sylefen.posweb_app.R;
import com.sylefen.pwjar.fragments.FragmentInputEX;
import com.renmevik.wmlsjava.WMLBrowser;

public class sale_enterTipAmount extends FragmentInputEX {
    @Override
    public void okClick() {
        setInputVal(1);
        WMLBrowser.go("$(P)sale.wsc#valEnterTipAmount()");
        // The watcher comes off before the fragment ends, so it does not stay attached to the
        // field.
        et.removeTextChangedListener(tw);
        ((MainActivity) getActivity()).endFragment();
    }
    @Override
    public void cancelClick() {
        WMLBrowser.go("@$(PUCANCEL)");
        et.removeTextChangedListener(tw);
        ((MainActivity) getActivity()).endFragment();
    }
    @Override
    public void fillTitle() {
        et = (EditText) view.findViewById(R.id.editTextValue1);
        useTextWatcher();
        WMLBrowser.setVar("vTipAmount", "");
        setTitleText(WMLBrowser.substVar("$(vSaleTitle1)\n\nIMPORTE PROP.:", "var"));
        // The WML mask uses backslash escapes for the literal comma and point separators between
        // the numeric positions.
        setEditTextAttribs(1, "vTipAmountp", "", "N\\,NNN\\,NNN\\.NN", "currency", "right", "", "12", "", "", "", "false", "", "");
    }
}
