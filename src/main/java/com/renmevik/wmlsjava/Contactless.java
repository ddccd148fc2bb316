package com.renmevik.wmlsjava;

import java.lang.String;

/**
 * Wmls Contactless class
 */
public class Contactless extends Wmls2Java {
    /**
     * Zero means success, and every error is negative. CTLS_ERR_UNKNOWN sits apart at -99.
     */
    public static final int CTLS_OK = 0;                         /* OK */
    public static final int CTLS_ERR_NOTOPEN = -1;               /* Device is not open */
    public static final int CTLS_ERR_NOCARD = -2;                /* No card */
    public static final int CTLS_ERR_INVALIDCARD = -3;           /* Invalid card */
    public static final int CTLS_ERR_TOOMANYCARDS = -4;          /* Too many cards found */
    public static final int CTLS_ERR_INVALIDPARAM = -5;          /* Invalid parameter */
    public static final int CTLS_ERR_NO_CTLS_HARDWARE = -6;      /* No contactless hardware found */
    public static final int CTLS_ERR_INVALIDCARDDRIVER = -7;     /* Invalid card driver */
    public static final int CTLS_NO_CARD_DETECTED = -8;          /* No contactless card detected */
    public static final int CTLS_ERR_UNKNOWN = -99;              /* Unknown error */

    static final String lib = "Contactless";

    // Wmls lib functions (invoke back to WmlScript)

    public static int activateCard(int cadrdIndex) {
        // The index is sent as a bare number. The same parameter form is used by deactivateCard,
        // getUID and transmitAPDU.
        return wj.wmlsLibCallIEx(lib + ".activateCard(" + cadrdIndex + ")");
    }

    public static int close() {
        return wj.wmlsLibCallIEx(lib + ".close()");
    }

    public static int deactivateCard(int cadrdIndex) {
        return wj.wmlsLibCallIEx(lib + ".deactivateCard(" + cadrdIndex + ")");
    }

    /**
     * Both maxCards and toMillis are sent unchanged as bare numbers.
     */
    public static int detectCard(int maxCards, int toMillis) {
        return wj.wmlsLibCallIEx(lib + ".detectCard(" + maxCards + ", " + toMillis + ")");
    }

    public static int getUID(int cadrdIndex) {
        return wj.wmlsLibCallIEx(lib + ".getUID(" + cadrdIndex + ")");
    }

    public static int open() {
        return wj.wmlsLibCallIEx(lib + ".open()");
    }

    /**
     * The APDU text is quoted and escaped. Hex digits contain no quote or backslash, so valid hex
     * passes through unaltered.
     */
    public static int transmitAPDU(int cadrdIndex, String apduHex) {
        return wj.wmlsLibCallIEx(lib + ".transmitAPDU(" + cadrdIndex + ", '" + wmlsString(apduHex) + "')");
    }
}
