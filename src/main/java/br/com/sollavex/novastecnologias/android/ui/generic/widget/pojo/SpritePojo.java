/*
 * Holds text, size and color for a sprite widget; text starts empty and size at 20, while color
 * stays null until set.
 */
package br.com.sollavex.novastecnologias.android.ui.generic.widget.pojo;

import br.com.sollavex.novastecnologias.android.ui.generic.widget.PoswebBaseWidget;
import br.com.sollavex.novastecnologias.ui.generic.ILabel;

public class SpritePojo extends PoswebBaseWidget implements ILabel {

    private String mText;
    private float mTextSize;
    private String mTextColor;

    public SpritePojo() {
        mText = "";
        mTextSize = 20;
        mType = PoswebWidgetType.POSWEB_WIDGET_SPRITE;
    }

    /**
     * These six methods override a supertype's, the same set that BannerPojo overrides, so
     * changing a signature breaks both.
     */
    @Override
    public void setText(String txt) {
        mText = txt;
    }

    @Override
    public String getText() {
        return mText;
    }

    @Override
    public void setTextSize(float size) {
        mTextSize = size;
    }

    @Override
    public float getTextSize() {
        return mTextSize;
    }

    @Override
    public void setTextColor(String color) {
        mTextColor = color;
    }

    @Override
    public String getTextColor() {
        return mTextColor;
    }

}
