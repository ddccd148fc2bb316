package com.sylefen.pwhal.common.coordinator;

/**
 * The native side of the PIN-pad coordinator. setJavaObj is native, so the backing library must be
 * loaded before use or the call throws UnsatisfiedLinkError.
 */
public class NativePPImplementation implements CoordinatorContract.NativePPFunctions {

    public native void setJavaObj(Object javaObj);
}
