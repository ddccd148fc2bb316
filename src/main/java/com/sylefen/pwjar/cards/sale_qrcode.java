/*
 * Shows a QR image built from vQRCode, then waits on a countdown for either a signal or a timeout.
 * fillTitle draws the code and sets vPROGRESSQR to 1. On each tick, if vRetQR is "1", the card
 * resets it and goes to goClearReversaQR. If the countdown ends first, it goes to goIsoQR.
 */
package com.sylefen.pwjar.cards;

import android.graphics.Bitmap;
import android.os.CountDownTimer;

import com.google.zxing.BarcodeFormat;
import com.journeyapps.barcodescanner.BarcodeEncoder;
import com.sylefen.pwjar.fragments.FragmentQRCode;
import com.renmevik.wmlsjava.Console;
import com.renmevik.wmlsjava.Lang;
import com.renmevik.wmlsjava.WMLBrowser;

import timber.log.Timber;

public class sale_qrcode extends FragmentQRCode {
    @Override
    public void fillTitle() {
        prepareQr();
        WMLBrowser.setVar("vPROGRESSQR", "1");
    }
    private void prepareQr() {
        String barCodeQr =  WMLBrowser.getVar("vQRCode");
        // Size of the square bitmap in pixels. The image view height is forced to the same value.
        int qrSize= 600;
        try {
            BarcodeEncoder barcodeEncoder = new BarcodeEncoder();
            Bitmap bitmapQr = barcodeEncoder.encodeBitmap(barCodeQr, BarcodeFormat.QR_CODE, qrSize, qrSize);
            imgQR.setAdjustViewBounds(true);
            imgQR.getLayoutParams().height =qrSize;
            imgQR.setImageBitmap(bitmapQr);
        }catch(Exception e){
            Timber.e(e);
        }
    }
    @Override
    public void startTimer(){
            // Both the duration and the tick are in 100 ms units. For example, vTimerQR "300"
            // gives 300 × 100 = 30000 ms, checked every 100 ms.
            countDownTimer=new CountDownTimer(Lang.parseInt(WMLBrowser.getVar("vTimerQR"))*100, 100) {
                @Override
                public void onTick(long millisUntilFinished) {
                    if(WMLBrowser.getVar("vRetQR").compareTo("1")==0){
                        // The flag goes back to "0" first, so a later tick does not repeat the
                        // navigation.
                        WMLBrowser.setVar("vRetQR","0");
                        WMLBrowser.go("$(P)vp1.wsc#goClearReversaQR");
                        endFragment();
                    }
                }
                @Override
                public void onFinish() {
                    try {
                        Console.printLn(">>>Disparou timer " + WMLBrowser.getVar("vTimerQR"));
                        // If the fragment has no activity by now, the resulting exception is
                        // caught and ignored.
                        MainActivity activity = ((MainActivity) getActivity());
                        WMLBrowser.go("$(P)vp1.wsc#goIsoQR");
                        activity.endFragment();
                    }catch(Exception e){}
                }
            }.start();
    }
}
