// Stand-in for com.google.android.material.textfield.TextInputLayout (Material Components, not served): a LinearLayout that keeps a hint.
package com.google.android.material.textfield;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.LinearLayout;

public class TextInputLayout extends LinearLayout {
    private CharSequence hint;

    public TextInputLayout(Context context) {
        this(context, null);
    }

    public TextInputLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    /** Keeps the hint and shows it on the wrapped EditText, as the floating label would. */
    public void setHint(CharSequence hint) {
        this.hint = hint;
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof EditText) {
                ((EditText) getChildAt(i)).setHint(hint);
            }
        }
    }

    public CharSequence getHint() {
        return hint;
    }
}
