package com.sylefen.pwhal.common.coordinator;

/**
 * The native side of the Printer coordinator. setJavaObj is native, so the backing library must be
 * loaded before use or the call throws UnsatisfiedLinkError.
 */
public class NativePrinterImp implements CoordinatorContract.NativePrinter {

    public native void setJavaObj(Object javaObj);
}
