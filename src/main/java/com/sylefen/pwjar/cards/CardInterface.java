/*
 * Declares what a custom card screen must offer: title, footer and label texts, an input value and
 * an image, enabling the OK, cancel, menu, sale, void and settlement buttons, and hiding or
 * styling an edit text.
 */
package com.sylefen.pwjar.cards;

/**
 * Móntate la tarjeta personalizada, para muxi en este caso, con los métodos que quieras
 */
public interface CardInterface {

    void setTitleText(String text);

    void setInputVal(int inputVal);

    void enableOkButton();

    void enableCancelButton();

    void enableMenuButton();

    void enableSaleButton();

    void enableVoidButton();

    void enableSettlButton();

    String setLabelText(int label, String value);

    void setFooterText(String footerText);

    void setInvisibleEditText(int inputPos);

    void setImage();

    /**
     * Takes the same attribute list, in the same order, as Wmls2JavaNative.setInputAttribs, with
     * edtPos in place of index.
     */
    void setEditTextAttribs(int edtPos, String inputMask, String textFilter, String visibilityFlag,
                            String alignFlag, String sizeFlag, String font,
                            String backgroundColor, String foregroundColor,
                            String screenY, String screenX, String labelY, String labelX, String text);

    void checkTitleText(String titleText);
}
