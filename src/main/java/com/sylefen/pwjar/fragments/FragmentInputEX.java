/*
 * An input screen with its own layout and ten input slots that reuses FragmentInput's edit-text
 * and watcher setup. It adds a TextWatcher that rescales the font of the field in et. That watcher
 * is attached only when useTextWatcher is called, after et has been assigned.
 */
package com.sylefen.pwjar.fragments;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.sylefen.posweb_app.R;
import com.renmevik.wmlsjava.Wmls2Java;

public class FragmentInputEX extends FragmentInput {
    public EditText et;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (layoutId == -1) layoutId = R.layout.fragment_input_ex;
        view = inflater.inflate(layoutId, container, false);
        // Labels are set up before the edit texts, in the same order FragmentMultType uses.
        startLabelInputs();
        startEditTexts();
        Wmls2Java.resetPageSettings();
        fillTitle();
        // The inherited setTextListeners sizes the watcher array to 11 but still wires only index
        // 1.
        setTextListeners(10);
        startTimer();
        return view;
    }

    /**
     * Reads its state from beforeTextChanged and resizes et in onTextChanged, so both callbacks
     * must fire in the usual TextWatcher order.
     */
    public TextWatcher tw = new TextWatcher() {
        final int MAX_LENGTH = 11;
        float lCount;
        float newSizeUp;
        float newSizeDown;
        int lastLength;
        boolean isIncreasing = false;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            lastLength = s.length();
            // Direction is updated only for edits away from position 0; an edit at position 0
            // keeps the previous direction.
            if (start != 0) isIncreasing = after != 0;
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Once the text held more than 11 characters before the edit, the size is left
            // untouched.
            if (lastLength > MAX_LENGTH) return;
            lCount = et.getLineCount();
            if (start == 0) {
                if (isIncreasing) {
                    if (lCount > 1) {
                        // The factor scales the pixel size returned by getTextSize, and the result
                        // is applied in sp units.
                        newSizeDown = (et.getTextSize() * 0.4f);
                        et.setTextSize(TypedValue.COMPLEX_UNIT_SP, newSizeDown);
                    }
                } else {
                    newSizeUp = (et.getTextSize() * (0.625f));
                    // Growing happens only when exactly 6, 8 or 10 characters changed at position
                    // 0.
                    if (count == 6 || count == 8 || count == 10) {
                        et.setTextSize(TypedValue.COMPLEX_UNIT_SP, newSizeUp);
                    }
                }
            }
        }
        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    /**
     * et must be assigned first, since the watcher reads it on every change.
     */
    public void useTextWatcher() {
        et.addTextChangedListener(tw);
    }
}
