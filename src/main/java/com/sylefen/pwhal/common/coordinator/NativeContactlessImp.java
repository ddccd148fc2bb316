package com.sylefen.pwhal.common.coordinator;

/**
 * The native side of the Contactless coordinator. setJavaObj is native, so the backing library must be
 * loaded before use or the call throws UnsatisfiedLinkError.
 */
public class NativeContactlessImp implements CoordinatorContract.NativeContactless {

    public native void setJavaObj(Object javaObj);
}
