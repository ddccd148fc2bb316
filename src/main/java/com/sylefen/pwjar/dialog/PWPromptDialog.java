/*
 * Asks the user for a line of text. The message, button labels, alignment, initial input and input
 * type are set through the parameter callbacks. OK passes the field's text to the dialog actions
 * listener, and Cancel reports a negative click.
 */
package com.sylefen.pwjar.dialog;

import android.os.Bundle;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.sylefen.pwhal.common.printer.PWDialogData;
import com.sylefen.pwjar.R;

public class PWPromptDialog extends PWCustomDialogFrag {

    public static final String TAG = PWPromptDialog.class.getSimpleName();

    private TextView tvMsg;

    private EditText etInput;

    private Button btOk, btCancel;

    private View trButton;

    public static PWCustomDialogFrag newInstance(PWDialogData dialogData) {
        PWCustomDialogFrag customDialogFrag = new PWPromptDialog();
        Bundle args = new Bundle();
        args.putParcelable("DIALOG_DATA", dialogData);
        customDialogFrag.setArguments(args);
        return customDialogFrag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mDialogData = getArguments().getParcelable("DIALOG_DATA");

    }

    private StringBuffer stringBuffer = new StringBuffer();

    /**
     * Set to true when onInputTypeFound sees "pin"; nothing here resets it.
     */
    private boolean passWord = false;


    @Override
    public void initUIComponents(View parent) {

        tvMsg = parent.findViewById(R.id.msg);
        etInput = parent.findViewById(R.id.inputText);
        // Each new view starts as empty plain text, so onInputFound appends onto a clean field.
        etInput.setInputType(InputType.TYPE_CLASS_TEXT);
        etInput.setText("");
        btOk = parent.findViewById(R.id.bt_ok);
        btCancel = parent.findViewById(R.id.bt_cancel);
        trButton = parent.findViewById(R.id.tr_buttons);
    }

    @Override
    public void setComponentsListeners() {
        btOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                positiveBtn();
            }
        });

        btCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel sends no text, only the negative click.
                dialogActionsListener.onNegativeButtonClick();

            }
        });
    }

    @Override
    public int getLayoutIDToInflate() {
        return R.layout.layout_prompt;
    }



    @Override
    public void updateValues(String[][] params) {
        PWDialogParamsBuilder.build(params, this);
    }

    @Override
    public void onOKFound(String value) {
        btOk.setText(value);
    }

    @Override
    public void onCancelFound(String value) {
        btCancel.setText(value);
    }

    @Override
    public void onMessageFound(String msg) {
        tvMsg.setText(msg);
    }

    @Override
    public void onAlignFound(String align) {
        // "r" aligns right and "l" aligns left; any other value is centred. The text is always
        // top-aligned, and a null align throws NullPointerException.
        if (align.equals("r")) {
            etInput.setGravity(Gravity.RIGHT | Gravity.TOP);
        } else if (align.equals("l")) {
            etInput.setGravity(Gravity.LEFT | Gravity.TOP);
        } else {
            etInput.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);
        }
    }

    private String repeat(String input) {
        // new char[n] is filled with '\0', and each of those is replaced by an asterisk. For
        // example, "1234" gives "****".
        String value = new String(new char[input.length()]).replace("\0", "*");
        return value;
    }

    @Override
    public void onInputFound(String input) {
        // Appends rather than replaces, so repeated calls build up the field's content.
        etInput.append(input);
    }

    @Override
    public void onInputTypeFound(String inputType) {
        // Only "pin" changes anything: it switches to a numeric keyboard and masks the characters
        // shown. Any other type leaves plain text.
        if (inputType.equals("pin")) {
            passWord = true;
            etInput.setInputType(InputType.TYPE_CLASS_NUMBER);
            etInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
    }

    private void positiveBtn(){
        // The masking affects only the display, so the real typed characters are sent.
        String inputContent = etInput.getText().toString();
        dialogActionsListener.onPositiveButtonClick(inputContent);
    }
}
