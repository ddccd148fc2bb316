package com.sylefen.pwjar.cards;

import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.journeyapps.barcodescanner.BarcodeEncoder;
import com.renmevik.wmlsjava.WMLBrowser;

import timber.log.Timber;

/**
 * QR ticket of the monochrome terminal: the code from vQRCode is printed, then the card waits for
 * the payment as sale_qrcode does.
 */
public class sale_printQr extends sale_qrcode {
    @Override
    public void fillTitle() {
        super.fillTitle();
        try {
            Bitmap bitmapQr = new BarcodeEncoder().encodeBitmap(WMLBrowser.getVar("vQRCode"), BarcodeFormat.QR_CODE, 384, 384);
            Firma_Draw.printImgCentered(bitmapQr);
        } catch (Exception e) {
            Timber.e(e);
        }
    }
}
