package com.sylefen.pwhal.common.coordinator;

/**
 * The native side of the SystemFunctions coordinator. setJavaObj is native, so the backing library must be
 * loaded before use or the call throws UnsatisfiedLinkError.
 */
public class NativeSystemFunctionsImp implements CoordinatorContract.NativeSystemFunctions {

    public native void setJavaObj(Object javaObj);
}
