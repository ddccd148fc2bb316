package com.renmevik.wmlsjava;

import java.lang.String;

import timber.log.Timber;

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
        ret=-1;
    }

    @Override
    public void run() {
        // Only "connect" is handled; any other name leaves ret at -1.
        if( method.equals("connect") )
            ret = Wmls2Java.theWJ().wmlsLibCallIEx(lib +".connect('"+ host +"', "+ port +", "+ Wmls2Java.bool(useSSL) +")");

    }
    public int getResult() {return ret;}


    static public int otherThreadSyncMethod(String mname, String host, int port, boolean useSSL) {
        ISOThread t = new ISOThread(  mname, host, port, useSSL);
        t.start();
        // An interrupted wait is logged and the wait goes on, so the result is the connect's; the
        // interrupt is kept for the caller.
        boolean interrupted = false;
        while (true) {
            try { t.join(); break; }
            catch (InterruptedException e) { Timber.e(e); interrupted = true; }
        }
        if (interrupted) Thread.currentThread().interrupt();
        return t.getResult();
    }
}
