package com.sylefen.pwhal.common.coordinator;

/**
 * The native side of the Smartcard coordinator. setJavaObj is native, so the backing library must be
 * loaded before use or the call throws UnsatisfiedLinkError.
 */
public class NativeSmartcardImp implements CoordinatorContract.NativeSmartcard {

    public native void setJavaObj(Object javaObj);
}
