/*
 * JNI entry points behind the browser-action contract, implemented in the loaded native library
 * and inherited from PWCoordinator. Java2CBrowserActionsIMP is the shown caller.
 */
package br.com.sollavex.android.porting.posweb.components.java2c;

import br.com.sollavex.android.porting.posweb.PwBrowserContract;
import br.com.sollavex.android.porting.posweb.native_init.PWCoordinator;

/** Class that receive all native methods calls and to C.*/
public class Java2CBrowserActionsNative extends PWCoordinator implements PwBrowserContract.Native.BrowserAction {


    @Override
    public native void pwMain(String path, String driveAppPath, int xRes, int yRes,
                              int xChar, int yChar, boolean hasGui, boolean inPWLib,
                              boolean inPWlibWithJarCmd);


    /**
     * Reached from restartForTesting in Java2CBrowserActionsIMP.
     */
    @Override
    public native void restarForTesting();


    @Override
    public native void nativeStartExternalCall();


    @Override
    public native boolean checkIfStringInputIsValid(int len);


    /**
     * Java2CBrowserActionsIMP treats any non-zero result as an idle page.
     */
    @Override
    public native int nativeIsIdlePage();


    @Override
    public native String nativeGetEnv(String varName);


    @Override
    public native void nativeSetEnv(String varName, String varVal);


    /**
     * Despite the parameter names, Java2CBrowserActionsIMP passes a barcode length, position -1
     * and action byte 13.
     */
    @Override
    public native void processEvent(long width, int height, byte type);


    @Override
    public native void nativeSetVar(String varName, String varVal);


    @Override
    public native String nativeGetVar(String varName);


    @Override
    public native int getLineOfEvtInputOnIconGridOrText(int index, byte keyCode);


    @Override
    public native boolean hasOpenSmartOrMagDevice();


}
