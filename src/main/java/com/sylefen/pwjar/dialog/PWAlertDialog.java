package com.sylefen.pwjar.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.view.Gravity;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import br.com.sollavex.novastecnologias.android.ui.generic.dialog.IPWDialogActions;

public class PWAlertDialog extends AlertDialog implements PWDialogParamsBuilder.IDialogParams, DialogInterface.OnClickListener{
    /* Alert dialog built from the dialog parameter list */

    private char mDialogAlignment = 0;
    IPWDialogActions listener;

    /**
     * Not cancelable by back key or outside touch, so only its buttons close it.
     */
    protected PWAlertDialog(Context context, IPWDialogActions listener) {
        super(context);
        this.listener = listener;
        setCancelable(false);
        setCanceledOnTouchOutside(false); // prevent dialog being dismissed when clicking outside it

    }

    /**
     * Buttons and message are set by build before show, as AlertDialog creates them then.
     * Alignment must follow show, because the message view exists only once shown.
     */
    public void showPWDialog(String[][] mParams){
        //Starts parsing to check how to build the dialog
        PWDialogParamsBuilder.build(mParams, this);
        //Show the dialog
        show();
        // 0 means no align parameter was given.
        if (mDialogAlignment != 0) {
            alignDialogMessage();
        }
    }

    private void alignDialogMessage() {
        TextView messageView = findViewById(android.R.id.message);
        // 'r' aligns right, 'l' left; any other character centres the message.
        if (mDialogAlignment == 'r') {
            messageView.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
        } else if (mDialogAlignment == 'l') {
            messageView.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        } else {
            messageView.setGravity(Gravity.CENTER);
        }
    }

    @Override
    public void onOKFound(String value) {
        // Values arrive upper-cased from PWDialogParamsBuilder.
        this.setButton(DialogInterface.BUTTON_POSITIVE, value, this);
    }

    @Override
    public void onCancelFound(String value) {
        this.setButton(DialogInterface.BUTTON_NEGATIVE, value, this);
    }

    @Override
    public void onMessageFound(String msg) {
        this.setMessage(msg);
        // Gets TextView id from inside AlertDialog view, sets monospace Typeface and smaller text size.

        this.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                TextView textView = (TextView) findViewById(android.R.id.message);
                if (textView != null) {
                    textView.setTextSize(10);
                    textView.setTypeface(Typeface.MONOSPACE);
                }
            }
        });
    }

    @Override
    public void onInputTypeFound(String inputType) {
        // AlertDialog does not display input fields
    }

    @Override
    public void onInputFound(String input) {
        // AlertDialog does not display input fields
    }

    @Override
    public void onMultilineTextFound(String line) {
        // AlertDialog does not display multiline text
    }

    @Override
    public void onFigureFound(String figure, int pos) {
        // AlertDialog does not display figures
    }

    @Override
    public void onLoadFigures() {

    }

    /** DialogInterface listener callbacks **/
    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == AlertDialog.BUTTON_POSITIVE) {
            // Empty string because this dialog has no input field.
            listener.onPositiveButtonClick("");
        } else if (which == AlertDialog.BUTTON_NEGATIVE) {
            listener.onNegativeButtonClick();
        }
    }

    /**
     * Only the first character is kept; an empty value throws StringIndexOutOfBoundsException.
     */
    @Override
    public void onAlignFound(String align) { mDialogAlignment = align.charAt(0); }
}
