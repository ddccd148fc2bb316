/*
 * A single-field input screen: it inflates the layout, wires one edit text and its formatting
 * watcher, resets page settings, fills the title and starts the timer, in that order. The button
 * hooks required by CardInterface do nothing here, and validateInput checks a browser variable's
 * length.
 */
package com.sylefen.pwjar.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.sylefen.posweb_app.R;
import com.sylefen.pwjar.cards.CardInterface;
import com.renmevik.wmlsjava.WMLBrowser;
import com.renmevik.wmlsjava.Wmls2Java;

public class FragmentInput extends FragmentBase implements CardInterface {



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A layoutId set before inflation takes priority; the plain input layout is used only
        // while it is still -1.
        if (layoutId == -1) layoutId = R.layout.fragment_input;
        view = inflater.inflate(layoutId, container, false);
        // The edit texts must exist before setTextListeners runs, because that method reads
        // editTexts[1].
        startEditTexts();
        Wmls2Java.resetPageSettings();
        fillTitle();
        setTextListeners(1);
        startTimer();
        return view;
    }

    @Override
    public void startEditTexts() {
        // Slots are 1-based, so index 0 stays null and only index 1 is filled.
        editTexts = new EditText[2];
        editTexts[1] = (EditText) view.findViewById(R.id.editTextValue1);
    }

    @Override
    public void setTextListeners(int amountOfEditTexts) {
        // The array gets one extra slot for 1-based indexing, but only index 1 receives a watcher,
        // whatever count is passed.
        formattedTextWatcher = new FormattedTextWatcher[amountOfEditTexts + 1];
        formattedTextWatcher[1] = new FormattedTextWatcher(editTexts[1],1);
        editTexts[1].addTextChangedListener(formattedTextWatcher[1]);
        setEnterListener();
    }

    @Override
    public String setLabelText(int i, String input) {
        return input;
    }

    @Override
    public void enableOkButton() {

    }

    @Override
    public void enableCancelButton() {

    }

    @Override
    public void enableMenuButton() {

    }

    @Override
    public void enableSaleButton() {

    }

    @Override
    public void enableSettlButton() {

    }

    @Override
    public void enableVoidButton() {

    }

    public boolean validateInput(String VSInput, int Vtam) {
        // Returns true only on an exact length match, e.g. a value "1234" passes with Vtam 4 and
        // fails with 3 or 5.
        String var = WMLBrowser.getVar(VSInput);
        if (var.length() == Vtam) return true;
        else return false;
    }
}
