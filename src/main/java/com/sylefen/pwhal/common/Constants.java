/*
 * Shared constant values: a PIN pad type enum whose ordinals Configurations stores, plus barcode
 * scanner result codes, request codes and intent extra keys grouped in a nested interface.
 */
package com.sylefen.pwhal.common;

public interface Constants {
    String WARNING = "WARNING";
    /**
     * Declaration order fixes the ordinals at 0, 1 and 2.
     */
    enum PINPadType {
        PP_COORDINATOR,
        PP_SERIAL,
        PP_MUXIEMV
    }

    interface Scanner {
        int PW_BARCODE_READER_RESULT_OK = 0;
        int PW_BARCODE_READER_RESULT_FAILED = 1;
        int PW_BARCODE_READER_RESULT_CANCELED = 2;
        int PW_BARCODE_READER_REQUEST_CODE = 77;
        String INTENT_Start = "scanner_intent_start";
        String INTENT_End = "scanner_intent_end";
        String INTENT_BarcodeFormat = "BarcodeFormat";
        String INTENT_BarcodeValue = "barcodeValue";
        String INTENT_IsToStop = "isToStop";
        String SCAN_FORMATS = "SCAN_FORMATS";
        int RC_BARCODE_CAPTURE = 9001;
    }
}
