/*
 * Printing and sending steps for the end of a transaction: a screen signature, external invoice
 * lines and images, two voucher bitmaps, and a JSON voucher or report. They share state through
 * WMLBrowser variables (JARNEXTCARD, EXTOP, PCVLF) and through static invoice and image data on
 * MainActivity. Every public method ends by navigating to a card and calling Lang.abort, so
 * nothing after that call runs.
 */
package com.sylefen.pwjar.scripts;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import com.sylefen.pwjar.cards.Firma_Draw;
import com.sylefen.pwjar.cards.MainActivity;
import com.sylefen.pwjar.util.JSONVoucher;
import com.renmevik.wmlsjava.Console;
import com.renmevik.wmlsjava.Lang;
import com.renmevik.wmlsjava.Printer;
import com.renmevik.wmlsjava.WMLBrowser;
import com.renmevik.wmlsjava.Wmls2Java;

import java.util.List;

import timber.log.Timber;

public class signature extends Wmls2Java {

    public static void printingSignature() {
        boolean isSignatureOn = WMLBrowser.getVar("WASIGNSCREEN").equals("1");
        if (isSignatureOn) {
            Firma_Draw.printSignature();
        }
        // JARNEXTCARD is read for the navigation before it is cleared on the next line, so the
        // target is not lost.
        WMLBrowser.go(WMLBrowser.getVar("JARNEXTCARD"));
        WMLBrowser.setVar("JARNEXTCARD", "");
        Lang.abort("");
    }

    public static void printFaturaExt() {
        String result = "00";
        List<String> ls = MainActivity.getFatura();
        // Any exception from the printing steps turns the result code from "00" into "98" and
        // skips clearFatura.
        try {

            printImgExt(0);

            if(ls != null && ls.size() > 0) {
                Printer.open();
                for (String l : ls) {
                    Printer.printLn(l);
                }
                Printer.printLn("\n\n");
                Printer.close();
            }

            printImgExt(1);

            MainActivity.clearFatura();
            printEscape();

        } catch (Exception e) {
            Timber.e(e);
            result = "98";
        }

        // When EXTOP is "30", the result is handed back through the EXT variables instead, for
        // example EXTRESPONSE becomes "EXTRES=98" after a print failure.
        if(WMLBrowser.getVar("EXTOP").compareTo("30")==0) {
            WMLBrowser.setEnv("EXT", "");
            WMLBrowser.setVar("EXTOP", "");
            WMLBrowser.setEnv("EXTRESPONSE", "EXTRES=" + result);
            WMLBrowser.go("$(PUIDLE)");
        } else {
            WMLBrowser.go(WMLBrowser.getVar("JARNEXTCARD"));
        }

        MainActivity.clearImg();
        WMLBrowser.setVar("JARNEXTCARD", "");
        Lang.abort("");
    }

    private static void printImgExt(int iOpt) {
        String encodedImage = MainActivity.getImgExt(iOpt);
        // An empty encoded string prints nothing for that slot (0 before the invoice text, 1 after
        // it).
        if(!encodedImage.isEmpty()) {
            byte[] decodedString = Base64.decode(encodedImage, Base64.DEFAULT);
            Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
            Firma_Draw.printImgCentered(decodedByte);
        }
    }

    public static void printVoucher(){
        Bitmap encodedImageCli = MainActivity.VDCliBmp;
        Bitmap encodedImageCom = MainActivity.VDComBmp;
        // The merchant copy prints before the client copy, and a null bitmap is skipped without a
        // paper feed.
        printingImage(encodedImageCom);
        printingImage(encodedImageCli);
        WMLBrowser.go("$(P)go.wsc#await()");
        Lang.abort("");
    }

    private static void printingImage(Bitmap bmp){
        if (bmp != null){
            Firma_Draw.printImg(bmp);
            printEscape();
        }
    }

    private static void printEscape(){
        Printer.open();
        // Pads an empty string with newline characters to the length set in PCVLF. For example,
        // PCVLF=4 feeds four blank lines after a print.
        Printer.printLn ( com.renmevik.wmlsjava.String.padLeft("","\n", Lang.parseInt(WMLBrowser.getVar("PCVLF"))));
        Printer.close();
    }

    public static void sendingReport() {
        // Only code 200 counts as success; it sets JARNEXTCARD so the approved card can then
        // continue to go.wsc#await().
        int code = JSONVoucher.clickTestJSON(1);

        Console.printLn(">>> sendingVoucher result code = " + code);
        if (code == 200) {
            WMLBrowser.setVar("JARNEXTCARD", "$" + "(" + "P" + ")"+"go.wsc#await()");
            WMLBrowser.setVar("vCorreoFinish", "1");
            WMLBrowser.go("$" + "(" + "P" + ")"+"Tx.wml#aprobada");
        } else {
            WMLBrowser.go("$" + "(" + "P" + ")"+"correo.wml#error");
        }

        Console.printLn(">>> JSON LOG = " + WMLBrowser.getVar("vdJsonLog"));
        Lang.abort("");
    }

    public static void sendingVoucher() {
        // Same flow as sendingReport, differing only in passing 0 to clickTestJSON.
        int code = JSONVoucher.clickTestJSON(0);

        Console.printLn(">>> sendingVoucher result code = " + code);
        if (code == 200) {
            WMLBrowser.setVar("JARNEXTCARD", "$" + "(" + "P" + ")"+"go.wsc#await()");
            WMLBrowser.setVar("vCorreoFinish", "1");
            WMLBrowser.go("$" + "(" + "P" + ")"+"Tx.wml#aprobada");
        } else {
            WMLBrowser.go("$" + "(" + "P" + ")"+"correo.wml#error");
        }

        Console.printLn(">>> JSON LOG = " + WMLBrowser.getVar("vdJsonLog"));
        Lang.abort("");
    }
}
