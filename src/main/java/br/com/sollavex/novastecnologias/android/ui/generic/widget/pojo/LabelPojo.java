/*
 * Holds a label's text, size, color and alignment; CompoundTextFieldPojo keeps two of these as its
 * first and second labels.
 */
package br.com.sollavex.novastecnologias.android.ui.generic.widget.pojo;

import br.com.sollavex.novastecnologias.android.ui.generic.widget.PoswebBaseWidget;
import br.com.sollavex.novastecnologias.ui.generic.ILabel;

import java.io.UnsupportedEncodingException;

import timber.log.Timber;

public class LabelPojo extends PoswebBaseWidget implements ILabel {

    private String mText;
    private float mTextSize;
    private String mTextColor;
    private String align;

    public LabelPojo() {
        mType = PoswebWidgetType.POSWEB_WIDGET_LABEL;
        // Size starts at 1, unlike the 20 used by BannerPojo and SpritePojo.
        mTextSize = 1;
    }

    /**
     * Encodes with the default charset and decodes as UTF-8, which on Android, whose default is
     * UTF-8, gives back the same text; a null txt throws NullPointerException. Every Java platform
     * supports UTF-8, so the catch is not reached in practice, and if it were, mText would keep
     * its old value.
     */
    public void setText(String txt) {
        try {
            mText = new String(txt.getBytes(),"UTF-8");
        } catch (UnsupportedEncodingException e) {
            Timber.e(e);
        }
    }

    public void setAlign(String align) {
        this.align = align;
    }
    
    public String getAlign() {
        return align;
    }

    public String getText() {
        return mText;
    }

    public void setTextSize(float size) {
        mTextSize = size;
    }

    public float getTextSize() {
        return mTextSize;
    }

    public void setTextColor(String color) {
        mTextColor = color;
    }

    public String getTextColor() {
        return mTextColor;
    }

}
