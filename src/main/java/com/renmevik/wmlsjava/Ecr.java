/*
 * Declares the Ecr script functions with int results, but every one of the seven methods throws
 * nonPortedFeaturePleaseCallSupport with its call text and never returns.
 */
package com.renmevik.wmlsjava;

public class Ecr extends Wmls2Java {

    public static int sendResponseOk(java.lang.String strMsg) {
        throw new nonPortedFeaturePleaseCallSupport("Ecr.sendResponseOk('" + strMsg + "')");
    }

    public static int sendDenied(java.lang.String strMsg) {
        throw new nonPortedFeaturePleaseCallSupport("Ecr.sendDenied('" + strMsg + "')");
    }

    public static int sendCommErr(java.lang.String strMsg) {
        throw new nonPortedFeaturePleaseCallSupport("Ecr.sendCommErr('" + strMsg + "')");
    }

    public static int printLn(java.lang.String strMsg) {
        throw new nonPortedFeaturePleaseCallSupport("Ecr.printLn('" + strMsg + "')");
    }

    public static int waitResponse(int timeout) {
        // Unlike the int arguments in the File and Float wrappers, timeout is quoted, so
        // waitResponse(30) throws with the text Ecr.waitResponse('30').
        throw new nonPortedFeaturePleaseCallSupport("Ecr.waitResponse('" + timeout + "')");
    }

    public static int sendEndOfReceipt() {
        throw new nonPortedFeaturePleaseCallSupport("Ecr.sendEndOfReceipt()");
    }

    public static int sendSyncErr() {
        throw new nonPortedFeaturePleaseCallSupport("Ecr.sendSyncErr()");
    }

}
