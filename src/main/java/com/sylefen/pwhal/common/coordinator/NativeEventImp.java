package com.sylefen.pwhal.common.coordinator;

/**
 * The native side of the event coordinator. It is also the device's CallBack, so card, key and
 * touch events go straight into the native side. All methods are native, so the backing library
 * must be loaded before use or calls throw UnsatisfiedLinkError.
 */
public class NativeEventImp implements CoordinatorContract.NativeEvent {

    public native void setJavaObj(Object javaObj);

    public native void onMagneticEvent(String track1, int track1Len, String track2, int track2Len, String track3, int track3Len);

    public native void onSmartEvent(long evtType);

    public native void onKeyEvent(int key);

    public native void onTouchEvent(float x, float y);
}
