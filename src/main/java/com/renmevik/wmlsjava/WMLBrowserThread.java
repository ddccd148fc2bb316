/*
 * Runs one of the three WMLBrowser transact calls on a new thread while the caller waits, then
 * returns its integer result. otherThreadSyncMethod creates, starts and joins the thread, and run
 * picks the call text by method name and stores the result in ret.
 */
package com.renmevik.wmlsjava;


class WMLBrowserThread extends Thread {
    static final java.lang.String lib = "WMLBrowser";

    java.lang.String method;
    java.lang.String urlIn;
    int ret;
    Wmls2Java wj;

    WMLBrowserThread(java.lang.String method, java.lang.String urlIn) {
        this.method = method;
        this.urlIn = urlIn;
        wj = Wmls2Java.theWJ();
        // ret stays -1 when method matches none of the three names.
        ret = -1;
    }

    public void run() {
        if (method.equals("transact")) {
            ret = wj.wmlsLibCallIEx(lib + "." + "transact('" + urlIn + "')");
        } else if (method.equals("transactFile")) {
            ret = wj.wmlsLibCallIEx(lib + "." + "transactFile('" + urlIn + "')");
        } else if (method.equals("transactFromFile")) {
            ret = wj.wmlsLibCallIEx(lib + "." + "transactFromFile('" + urlIn + "')");
        }
    }

    public int getResult() {
        return ret;
    }

    // Runs the call on a separate thread and waits for it to finish
    public static int otherThreadSyncMethod(java.lang.String method, java.lang.String urlIn) {
        WMLBrowserThread t = new WMLBrowserThread(method, urlIn);
        t.start();
        PrinterThread.joinThroughInterrupts(t);
        return t.getResult();
    }

}
