/*
 * Exposes two Wifi script library calls as static methods, each building a call text with any
 * arguments in single quotes and returning wj's result.
 */
package com.renmevik.wmlsjava;

public class Wifi extends Wmls2Java {

    static final java.lang.String lib = "Wifi";


    public static int reconnectToBestWifi(java.lang.String pSsidList, java.lang.String pPasswordList, java.lang.String pTcpList) {
        return wj.wmlsLibCallIEx(lib + "." + "reconnectToBestWifi('" + pSsidList + "', '" + pPasswordList + "', '" + pTcpList + "')");
    }

    public static java.lang.String currentNetwork() {
        return wj.wmlsLibCallSEx(lib + "." + "currentNetwork()");
    }
}
