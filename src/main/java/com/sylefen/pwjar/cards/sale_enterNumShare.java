/*
 * Collects the instalment count into vNumShare with the NN format and passes it to
 * valEnterNumShare. The empty field shows 02 as a hint.
 */
package com.sylefen.pwjar.cards;

import android.os.Bundle;
import android.view.View;

import com.sylefen.posweb_app.R;
import com.sylefen.pwjar.fragments.FragmentInput;
import com.renmevik.wmlsjava.WMLBrowser;

public class sale_enterNumShare extends FragmentInput {


    public void okClick() {
        setInputVal(1);
        // input_var receives the literal "$vNumShare" text, set after the field value is stored.
        WMLBrowser.setVar("input_var", "$vNumShare");
        WMLBrowser.go("$(P)sale.wsc#valEnterNumShare()");
        ((MainActivity) getActivity()).endFragment();
    }

    public void cancelClick() {
        WMLBrowser.go("@$(PUCANCEL)");
        ((MainActivity) getActivity()).endFragment();
    }

    public void fillTitle() {
        WMLBrowser.setVar("vNumShare", "");
        setTitleText(getString(R.string.numero_cuotas));
        enableOkButton();
        enableCancelButton();
        setLabelText(1, "\n\t\t\tCUOTAS:");
        setEditTextAttribs(1, "vNumShare", "", "NN", "text", "", "", "", "", "", "", "false", "", "");
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // editTexts[1] is read only after the base onViewCreated has run; index 1 is the field
        // configured in fillTitle.
        editTexts[1].setHint("02");
    }

}
