// Stand-in for the PAX NeptuneLite SDK's com.pax.dal.IPrinter (the thermal printer).
package com.pax.dal;

import android.graphics.Bitmap;

public interface IPrinter {
    void init();

    void setGray(int level);

    /** 0 ok, 2 out of paper. */
    int getStatus();

    /** Prints everything queued since init(); returns the status. */
    int start();

    void printStr(String str, String charset);

    void printBitmap(Bitmap bitmap);
}
