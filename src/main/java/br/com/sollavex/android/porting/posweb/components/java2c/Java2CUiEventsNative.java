/*
 * JNI entry points through which UI events reach native code. Every method is native, and
 * Java2CUiEventsIMP is the shown caller for most of them.
 */
package br.com.sollavex.android.porting.posweb.components.java2c;

import br.com.sollavex.android.porting.posweb.PwBrowserContract;

/**
 * This component is responsible for all events from the Java to C
 */
public class Java2CUiEventsNative implements PwBrowserContract.Native.UiEvents {

    /* Native methods DELEGATED to C --------------------------------*/

    @Override
    public native void processEvent(long inputCode, int position, byte actionId);


    @Override
    public native void processTouchEvent(int x, int y);


    @Override
    public native void nativeChangeCurrentRow(int displayBufferPosition);


    @Override
    public native void processDialogEvent(byte btId, String input);


    @Override
    public native void runSurfaceWidgetButtonAction(long widgetRef);


    /**
     * Java2CUiEventsIMP passes the display position as the second argument and a backspace value
     * as the third, then wraps the returned array in TextContent.
     */
    @Override
    public native String[] validateString(String param, int keyCode, int currRow);


    @Override
    public native void goToURL(String param);


    @Override
    public native void onScrollEvent();


    /**
     * Not part of the UiEvents contract, so it can only be called through a Java2CUiEventsNative
     * reference.
     */
    public native void processButtonEvent(int buttonId);


    @Override
    public native void onKeyDown(int keyCode, int currRow);


    @Override
    public native void codeReaderEvent(String dataArg, String classArg, int errArg);


}
