package com.sylefen.pwhal.common.coordinator;

/**
 * The native side of the Bluetooth coordinator. setJavaObj is native, so the backing library must be
 * loaded before use or the call throws UnsatisfiedLinkError.
 */
public class NativeBluetoothImp implements CoordinatorContract.NativeBluetooth {

    public native void setJavaObj(Object javaObj);
}
