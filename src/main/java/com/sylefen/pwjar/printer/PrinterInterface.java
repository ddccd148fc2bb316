/*
 * Sends receipt bitmaps to the device printer, or queues them when printing is turned off.
 * printImgCentered pads narrow images onto a 600-pixel white strip, then hands the result to
 * printImg. One shared instance is created by the first getInstance(Context) call.
 */
package com.sylefen.pwjar.printer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.sylefen.pwhal.pax.a920.util.DeviceProvider;
import com.sylefen.pwjar.ImagePrinter;
import com.sylefen.pwjar.NiubizA920Printer;
import com.sylefen.pwjar.NiubizPlatModule;
import com.pax.dal.IPrinter;

import timber.log.Timber;

public class PrinterInterface implements ImagePrinter {

    /**
     * Created lazily by getInstance(Context); stays null until then.
     */
    private static PrinterInterface ourInstance = null;
    /**
     * The hardware printer is fetched once, when each instance is constructed.
     */
    IPrinter printer = DeviceProvider.getInstance().getDal().getPrinter();

    Context context;

    public static PrinterInterface getInstance() {
        // Returns null if getInstance(Context) has not run yet.
        return ourInstance;
    }

    public static PrinterInterface getInstance(Context context) {
        // Only the first call's context is stored; later contexts are ignored.
        if (ourInstance == null) {
            ourInstance = new PrinterInterface(context);
        }

        return ourInstance;
    }

    public PrinterInterface(Context context)
    {
        this.context = context;
    }

    @Override
    public boolean printImg(Bitmap img)
    {
        // With the doNotPrint flag set, the bitmap is queued in the shared array and success is
        // reported without using the printer.
        if(NiubizPlatModule.Companion.getDoNotPrint()){
            NiubizA920Printer.Companion.getBmpArray().add(img);
            return true;
        }
        else
        {
            try {
                // The printer is initialised and set to gray 3 before printing, and again after
                // start() so it is ready for the next job.
                printer.init();
                printer.setGray(3);
                printer.printBitmap(img);
                printer.start();
                printer.init();
                printer.setGray(3);
                return true;
            } catch (Exception e){
                Timber.e(e);
                return false;
            }
        }
    }

    @Override
    public boolean printImgCentered(Bitmap img)
    {
        Bitmap tmp;

        int printerWidth = 600;

        // Example: a 400-pixel-wide image gets offset (600-400)/2 = 100, leaving 100 white pixels
        // on each side.
        if(img.getWidth() < printerWidth)
        {
            tmp = Bitmap.createBitmap(printerWidth,img.getHeight(), Bitmap.Config.ARGB_8888);

            int offset = (printerWidth - img.getWidth()) / 2;

            Canvas c = new Canvas(tmp);
            Paint p = new Paint();
            // The new ARGB bitmap starts transparent, so it is filled white before the image is
            // drawn.
            p.setColor(0xFFFFFFFF);
            p.setStyle(Paint.Style.FILL);

            c.drawRect(0, 0, printerWidth, img.getHeight(), p);
            c.drawBitmap(img, offset, 0, null);
        }
        else
        {
            // Images 600 pixels or wider pass through unchanged, neither scaled nor cropped.
            tmp = img;
        }

        return printImg(tmp);

    }

}
