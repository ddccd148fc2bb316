/*
 * Exposes the A920 printer implementation under a generic class name and passes the context
 * unchanged to its parent.
 */
package com.sylefen.pwhal.pax;

import android.content.Context;

import com.sylefen.pwhal.pax.a920.PrinterPaxA920Impl;

public class PrinterPaxImpl extends PrinterPaxA920Impl {


    public PrinterPaxImpl(Context context) {
        super(context);
    }
}
