package com.sylefen.pwjar;

import android.graphics.Bitmap;

/**
 * Definicion de atributos visibles para cualquier printer implementation
 */
public interface ImagePrinter {

    //Otros metodos comunes a todas la implementaciones
    boolean printImgCentered(Bitmap bitmap );

    /**
     * Same as printImgCentered, but without centering the image.
     */
    boolean printImg(Bitmap bitmap );
}
