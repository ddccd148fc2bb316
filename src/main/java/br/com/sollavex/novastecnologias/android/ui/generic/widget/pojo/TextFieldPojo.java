/*
 * Holds the settings of a text-field widget as plain values, with no view of its own. The text
 * lives in a TextContent that is created on the first setText. Format, size, color, maximum length
 * and three flags are kept in fields. The flag and length setters take strings and convert them on
 * the way in. The constructor tags the widget as the text-field type and starts the color as
 * black.
 */
package br.com.sollavex.novastecnologias.android.ui.generic.widget.pojo;

import br.com.sollavex.novastecnologias.android.ui.generic.widget.PoswebBaseWidget;
import br.com.sollavex.novastecnologias.ui.generic.ITextField;

public class TextFieldPojo extends PoswebBaseWidget implements ITextField {

    private       TextContent mTextContent;
    private       String      mInputFormat;
    private       float       mTextSize;
    private       String      mTextColor;
    private       boolean     isFullFormat    = false;
    private       int         maxLen;
    private       boolean     isInputTypePass = false;
    private       boolean     isEmptyOk       = true;

    public TextFieldPojo() {
        mInputFormat = "";
        mType = PoswebWidgetType.POSWEB_WIDGET_TEXT_FIELD;
        mTextContent = null;
        mTextColor = "#000000";
    }

    @Override
    public void setText(String posText) {

        if (mTextContent == null) {
            mTextContent = new TextContent();
        }

        mTextContent.setText(posText);
    }

    @Override
    public String getText() {
        // Returns "" until setText has been called once, so callers never get null from a field
        // that was never filled.
        return (mTextContent != null) ? mTextContent.getText() : "";
    }

    @Override
    public void setFormat(String posFormat) {
        mInputFormat = posFormat;
    }

    @Override
    public String getFormat() {
        return this.mInputFormat;
    }

    @Override
    public void setTextSize(float posf) {
        mTextSize = posf;
    }

    @Override
    public float getTextSize() {
        return this.mTextSize;
    }

    @Override
    public void setTextColor(String posTextColor) {
        this.mTextColor = posTextColor;
    }

    @Override
    public String getTextColor() {
        return this.mTextColor;
    }

    @Override
    public void setEmptyOkState(String posEmptyOkState) {
        // Only the exact text "FALSE" turns the flag off, so "false" or "" leave it on. A null
        // argument throws NullPointerException.
        this.isEmptyOk = !posEmptyOkState.equals("FALSE");
    }

    @Override
    public boolean getEmptyOkState() {
        return this.isEmptyOk;
    }

    @Override
    public void setFullFormat(String posFullFormat) {
        isFullFormat = !posFullFormat.equals("FALSE");
    }

    @Override
    public void setInputTypePass(String posIntputTypePass) {
        this.isInputTypePass = !posIntputTypePass.equals("FALSE");
    }

    @Override
    public boolean isInputTypePass() {
        return this.isInputTypePass;
    }

    @Override
    public boolean isFullFormat() {
        return isFullFormat;
    }

    @Override
    public void setMaxLen(String posMaxLen) {
        // Non-numeric text throws NumberFormatException. Until this is called, maxLen stays 0.
        maxLen = Integer.valueOf(posMaxLen);
    }

    @Override
    public int getMaxLen() {
        return this.maxLen;
    }
}
