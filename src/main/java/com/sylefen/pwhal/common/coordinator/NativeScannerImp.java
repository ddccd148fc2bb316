package com.sylefen.pwhal.common.coordinator;

/**
 * The native side of the Scanner coordinator. setJavaObj is native, so the backing library must be
 * loaded before use or the call throws UnsatisfiedLinkError.
 */
public class NativeScannerImp implements CoordinatorContract.NativeScanner {

    public native void setJavaObj(Object javaObj);
}
