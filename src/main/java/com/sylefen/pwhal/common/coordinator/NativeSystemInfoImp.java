package com.sylefen.pwhal.common.coordinator;

/**
 * The native side of the SystemInfo coordinator. setJavaObj is native, so the backing library must be
 * loaded before use or the call throws UnsatisfiedLinkError.
 */
public class NativeSystemInfoImp implements CoordinatorContract.NativeSystemInfo {

    public native void setJavaObj(Object javaObj);
}
