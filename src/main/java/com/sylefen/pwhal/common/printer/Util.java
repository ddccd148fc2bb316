/*
 * Packs a Bitmap into 1 bit per pixel, row by row with no row padding. The most significant bit of
 * each byte comes first, and 1 marks a dark pixel.
 */
package com.sylefen.pwhal.common.printer;

import android.graphics.Bitmap;
import android.graphics.Color;

public class Util {
    public static byte[] get1BppFromBitmap(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int sizeOfbb;
        // Byte count is the pixel count divided by 8, rounded up; for example a 10x1 bitmap has 10
        // pixels and needs 2 bytes.
        if ((width * height) % 8 > 0) {
            sizeOfbb = (width * height) / 8 + 1;
        } else {
            sizeOfbb = (width * height) / 8;
        }

        // The intermediate buffer holds one 0 or 1 per pixel.
        byte arry[] = new byte[width * height];
        byte rawImage[] = new byte[sizeOfbb];
        ConvertArgbToOneColor(bitmap, arry);

        int k = 0;
        for (int i = 0; i < arry.length; i = i + 8) {

            // Seven left shifts move this first pixel of the group to the top bit; in the 10x1
            // case, the second byte holds pixels 8 and 9 in its top two bits.
            byte temp = arry[i];
            for (int j = 1; j < 8; j++) {
                // pad the last partial byte with white pixels
                temp = (byte) ((temp << 1) | (i + j < arry.length ? arry[i + j] : 0));
            }

            rawImage[k] = temp;
            k++;

        }

        return rawImage;
    }

    private static void ConvertArgbToOneColor(Bitmap bmpOriginal, byte outputBuffer[]) {
        int width = bmpOriginal.getWidth();
        int height = bmpOriginal.getHeight();
        int pixel;
        int pixelR;
        int pixelG;
        int pixelB;

        int index = 0;
        // Despite the names, x walks rows and y walks columns, so getPixel(y, x) reads column y of
        // row x.
        for (int x = 0; x < height; ++x) {
            for (int y = 0; y < width; ++y) {
                pixel = bmpOriginal.getPixel(y, x);
                pixelR = Color.red(pixel);
                pixelG = Color.green(pixel);
                pixelB = Color.blue(pixel);

                // Weighted luminance; a result below 128 counts as dark and becomes 1, so pure
                // white maps to 0.
                pixel = (int) (pixelR * 0.299 + pixelG * 0.587 + pixelB * 0.114);
                if (pixel < 128) {
                    outputBuffer[index] = 1;
                } else {
                    outputBuffer[index] = 0;
                }

                index++;
            }
        }
    }
}
