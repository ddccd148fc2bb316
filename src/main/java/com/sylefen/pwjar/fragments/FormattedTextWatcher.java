/*
 * Routes every edit of an EditText through Wmls2Java for one row. Each change is turned into a key
 * code and a position and processed, and the field is then rewritten with the value Wmls2Java
 * returns for that row.
 */
package com.sylefen.pwjar.fragments;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import com.renmevik.wmlsjava.Wmls2Java;

import timber.log.Timber;

class FormattedTextWatcher implements TextWatcher {

    final String TAG = FormattedTextWatcher.class.getSimpleName();

    /**
     * Holds the last value written back. A change equal to it is ignored, which stops this
     * watcher's own setText from being processed again.
     */
    private String current = "";
    EditText editText;
    int row;

    public FormattedTextWatcher(EditText et, int r) {
        editText = et;
        this.row = r;
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (!s.toString().equals(current)) {
            // Detached so setText does not call back in; it is re-attached afterwards whether or
            // not a value comes back.
            editText.removeTextChangedListener(this);

            String newVal = s.toString();
            char key = Character.MIN_VALUE;
            int pos = start;
            if (count > 0) {
                // For a paste of several characters, only the first character at start is passed
                // as the key.
                key = newVal.charAt(pos);
            } else {
                // Deletion is reported as a backspace key
                key = 8;
                // Reports the position after the removed character: deleting index 3 gives pos 4.
                pos = start+1;
            }

            Wmls2Java.processKey(row, key, pos);

            String value = Wmls2Java.getInputValue(row);

            if( value != null ) {
                current = value;
                editText.setText(current);
                // Moves the cursor to the end of the rewritten value.
                editText.setSelection(current.length());
                editText.addTextChangedListener(this);
            } else {
                // When the value is null, the field keeps the user's text and current is left
                // unchanged.
                Timber.e("VarValues["+row+"] is null!");
                editText.addTextChangedListener(this);

            }

        }
    }

    @Override
    public void afterTextChanged(Editable editable) {

    }
}
