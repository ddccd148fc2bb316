/*
 * Runs the ISO connect call on a separate thread while the caller waits, then returns that call's
 * int result through getResult.
 */
package com.renmevik.wmlsjava;

import java.lang.String;


class ISOThread extends Thread {
    final static String lib = "ISO";
    String method, host;
    int port, ret;
    boolean useSSL;
    Wmls2Java wj;

    ISOThread(String mname, String host, int port, boolean useSSL) {
        this.method = mname;
        this.host = host;
        this.port = port;
        this.useSSL=useSSL;
        this.wj = Wmls2Java.theWJ();
        // -1 remains the result whenever run performs no call.
        ret=-1;
    }

    @Override
    public void run() {
        // Only the "connect" name is dispatched; any other method name leaves ret at -1.
        if( method.equals("connect") )
            ret = Wmls2Java.theWJ().wmlsLibCallIEx(lib +".connect('"+ host +"', "+ port +", "+ Wmls2Java.bool(useSSL) +")");

    }
    public int getResult() {return ret;}


    /**
     * Starts a new thread, waits for it through joinThroughInterrupts, and then reads ret.
     */
    static public int otherThreadSyncMethod(String mname, String host, int port, boolean useSSL) {
        ISOThread t = new ISOThread(  mname, host, port, useSSL);
        t.start();
        PrinterThread.joinThroughInterrupts(t);
        return t.getResult();
    }
}
