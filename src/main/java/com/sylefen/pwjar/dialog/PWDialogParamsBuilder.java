/*
 * Walks the parameter rows in order and calls the matching IDialogParams callback for each key it
 * knows. Rows whose key is unknown, or whose key or value is null, are skipped. OK and cancel
 * labels are upper-cased before they are passed on. Figures get a position taken from how many
 * figures came before them.
 */
package com.sylefen.pwjar.dialog;

public class PWDialogParamsBuilder {

    public static void build(String[][] mParams, IDialogParams mDialog) {
        int currentFigure = 0;

        // Each row must have at least two entries, key then value, or the indexing throws.
        for (String[] mParam : mParams) {
            String curKey = mParam[0];
            String curVal = mParam[1];

            // A repeated key calls its callback again, once per occurrence.
            if(curKey != null && curVal != null){
                if (curKey.equals(IDialogParams.KEY_OK)) {
                    mDialog.onOKFound(curVal.toUpperCase());

                } else if (curKey.equals(IDialogParams.KEY_CANCEL)) {

                    mDialog.onCancelFound(curVal.toUpperCase());

                } else if (curKey.equals(IDialogParams.KEY_MSG)) {

                    mDialog.onMessageFound(curVal);

                } else if (curKey.equals(IDialogParams.KEY_ALIGN)) {

                    mDialog.onAlignFound(curVal);

                } else if (curKey.equals(IDialogParams.KEY_INPUT)) {

                    mDialog.onInputFound(curVal);

                } else if (curKey.equals(IDialogParams.KEY_INPUT_TYPE)) {

                    mDialog.onInputTypeFound(curVal);

                }else if (curKey.equals(IDialogParams.KEY_MULTILINE_TEXT)) {

                    mDialog.onMultilineTextFound(curVal);

                } else if (curKey.equals(IDialogParams.KEY_FIGURE)) {
                    // The counter counts only figure rows, so in msg, figura, ok, figura the two
                    // figures get positions 0 and 1.
                    mDialog.onFigureFound(curVal, currentFigure);
                    currentFigure++;

                }
            }
        }

    }

    /**
     * Implemented by every dialog class (PWAlertDialog, PWPromptDialog and PWPrinterDialog),
     * so when a parameter in the dialog parameter String is identified, the proper action is
     * executed on the build dialog.
     */
    public interface IDialogParams {
        /**
         * Keys are compared with equals, so matching is case-sensitive and "OK" would not match.
         */
        String KEY_OK = "ok";
        String KEY_CANCEL = "cancel";
        String KEY_FIGURE = "figura";
        String KEY_MSG = "msg";
        String KEY_ALIGN = "align";
        String KEY_INPUT = "input";
        String KEY_INPUT_TYPE = "inputType";
        String KEY_MULTILINE_TEXT = "multilinetext";
        String INPUT_TYPE_PIN = "pin";

        void onOKFound(String value);
        void onCancelFound(String value);
        void onMessageFound(String msg);

        void onAlignFound(String align);
        void onInputFound(String input);
        void onInputTypeFound(String type);
        void onMultilineTextFound(String key);

        void onFigureFound(String value, int currentFigure);
        void onLoadFigures();
    }
}
