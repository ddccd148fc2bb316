/*
 * Holds a sprite-sheet bitmap with a frame count and an interval for a mapped-sprite widget;
 * defaults are 1 frame and interval 0, and setters store values unchecked.
 */
package br.com.sollavex.novastecnologias.android.ui.generic.widget.pojo;

import android.graphics.Bitmap;

import br.com.sollavex.novastecnologias.android.ui.generic.widget.PoswebBaseWidget;
import br.com.sollavex.novastecnologias.ui.generic.IImage;

public class MappedSpritePojo extends PoswebBaseWidget implements IImage {

    private Bitmap mBitmap;
    private int mNumFrames;
    private int mInterval;

    public MappedSpritePojo() {
        mType = PoswebWidgetType.POSWEB_WIDGET_MAPPED_SPRITE;
        mNumFrames = 1;
        mInterval = 0;
    }

    /**
     * Casts without a type check, so a non-Bitmap argument throws ClassCastException.
     */
    public void setImageObject(Object obj) {
        mBitmap = (Bitmap) obj;
    }

    public void setInterval(int interval) {
        mInterval = interval;
    }

    public int getInterval() {
        return mInterval;
    }

    public void setNumFrames(int frames) {
        this.mNumFrames = frames;
    }

    public int getNumFrames() {
        return mNumFrames;
    }

    @Override
    public Bitmap getBitMap() {
        return mBitmap;
    }
}
