package com.sylefen.pwhal.common.util;

import android.graphics.Bitmap;

/**
 * Holder for a Bitmap, given directly or built from an RGB int array.
 */
public class PWBitmapHolder {
    /**
     * Set once by either constructor. getBitmap returns this same instance.
     */
    Bitmap bitmap;

    public PWBitmapHolder(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public PWBitmapHolder(int[] rgb, int width, int height) {
        bitmap = Util.createBitmapFromIntArray(rgb, width, height);
    }

    public Bitmap getBitmap() {
        return bitmap;
    }
}
