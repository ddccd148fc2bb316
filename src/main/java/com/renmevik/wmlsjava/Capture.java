/*
 * Exposes the Capture library's three calls as static methods returning the int from
 * wj.wmlsLibCallIEx, next to integer constants for barcode formats and two long property keys.
 */
package com.renmevik.wmlsjava;

import java.lang.String;

/**
 * Wmls Capture class
 */
public class Capture extends Wmls2Java {
    /**
     * Each format constant is a distinct power of two from 1 to 65536, so formats can be combined
     * and tested bitwise, e.g. QR_CODE | EAN_13 is 1088.
     */
    public static int AZTEC = 1;
    public static int CODE_39 = 2;
    public static int CODE_93 = 4;
    public static int CODE_128 = 8;
    public static int DATA_MATRIX = 16;
    public static int EAN_8 = 32;
    public static int EAN_13 = 64;
    public static int ITF = 128;
    public static int MAXICODE = 256;
    public static int PDF_417 = 512;
    public static int QR_CODE = 1024;
    public static int RSS_14 = 2048;
    public static int RSS_EXPANDED = 4096;
    public static int UPC_A = 8192;
    public static int UPC_E = 16384;
    public static int UPC_EAN_EXTENSION = 32768;
    public static int CODABAR = 65536;
    /**
     * Declared long, the same type as setPropety's first parameter.
     */
    public static long SCAN_WIDTH = 1;
    public static long SCAN_HEIGHT = 2;

    static String lib = "Capture";

    // Wmls lib functions (invoke back to WmlScript)

    public static int setPropety(long orientation, String value) {
        // The key is appended as a bare number and the value quoted, e.g. SCAN_WIDTH gives
        // "Capture.setPropety(1, '...')".
        return wj.wmlsLibCallIEx(lib + ".setPropety(" + orientation + ", '" + wmlsString(value) + "')");
    }

    public static int getCode(int format) {
        return wj.wmlsLibCallIEx(lib + ".getCode(" + format + ")");
    }

    public static int getFormats() {
        return wj.wmlsLibCallIEx(lib + ".getFormats()");
    }
}
