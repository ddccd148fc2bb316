/*
 * Binds the four NativeLog calls to native methods that JNI resolves from a loaded native library.
 */
package com.sylefen.pwhal.common.coordinator;

public class NativeLogImp implements CoordinatorContract.NativeLog {

    public native void ppLog(int level, String line);

    public native void anLog(int level, String line);

    public native void vnLog(int level, String line);

    public native void vwLog(int level, String line);

}
