/*
 * Captures printer output as bitmaps while NiubizPlatModule.doNotPrint is set, and otherwise
 * prints through the PAX implementation. Captured bitmaps build up in a shared list until
 * buildImageAndSaveToVars stacks them into one PNG for MainActivity and empties the list.
 */
package com.sylefen.pwjar

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.util.Base64
import com.sylefen.pwhal.common.util.BitmapHandler
import com.sylefen.pwhal.pax.PrinterPaxImpl
import com.sylefen.pwjar.cards.MainActivity
import java.io.ByteArrayOutputStream
import kotlin.math.roundToInt

class NiubizA920Printer(val context: Context): PrinterPaxImpl(context) {

    companion object{
        /**
         * Shared by every instance. printImage fills it and only buildImageAndSaveToVars empties
         * it.
         */
        val bmpArray = ArrayList<Bitmap>()
    }

    /**
     * Expects at least one captured bitmap with a nonzero total height, because
     * Bitmap.createBitmap rejects a zero height.
     */
    fun buildImageAndSaveToVars(){
        //Clear original data
        MainActivity.setBase64("")

        var finalHeight = 0;
        var finalWidth = 0;
        val poswebPrinterWidth = 384;

        for (i in bmpArray.indices) {
            // width calculation
            if (bmpArray[i].width <= poswebPrinterWidth && bmpArray[i].width > finalWidth) {
                finalWidth = bmpArray[i].width;
            } else if (bmpArray[i].width > poswebPrinterWidth) {
                // scale down to the printer width, keeping the aspect ratio
                val factor = poswebPrinterWidth.toFloat() / bmpArray[i].width.toFloat();
                // A 576x200 bitmap gets a factor of 0.667 and becomes 384x133.
                bmpArray[i] = Bitmap.createScaledBitmap(bmpArray[i], poswebPrinterWidth, (bmpArray[i].height * factor).roundToInt(), false);
                finalWidth = poswebPrinterWidth;
            }
            finalHeight += bmpArray[i].height;
        }

        // The eight extra columns form a left margin, and every image is drawn shifted right by 8.
        val newBmp = Bitmap.createBitmap(finalWidth +8, finalHeight, Bitmap.Config.ARGB_8888);
        val canvas = Canvas(newBmp)
        var top = 0

        val paint = android.graphics.Paint().apply { color = Color.WHITE; style = android.graphics.Paint.Style.FILL }
        canvas.drawPaint(paint)

        bmpArray.forEach { bmp ->
            val left = (finalWidth - bmp.width) / 2
            canvas.drawBitmap(bmp, (left + 8).toFloat(), top.toFloat(), paint)
            top += bmp.height
        }

        val pngByteArrayOutputStream = ByteArrayOutputStream()
        MainActivity.setBitmap(newBmp);
        // PNG is lossless, so the quality value 90 has no effect.
        newBmp.compress(Bitmap.CompressFormat.PNG, 90, pngByteArrayOutputStream)
        val pngBase64String = Base64.encodeToString(pngByteArrayOutputStream.toByteArray(), Base64.DEFAULT)
        MainActivity.setBase64(pngBase64String)

        bmpArray.clear()
    }

    override fun printImage(imageData: ByteArray, width: Int, height: Int, offset: Int, factor: Int): Int {
        if (NiubizPlatModule.doNotPrint) {
            val bmp = BitmapHandler.buildImage(imageData, width, height, offset, factor)
            bmpArray.add(bmp)
            return 0
        } else {
            return super.printImage(imageData, width, height, offset, factor)
        }
    }
}
