/*
 * Native timer entry points: processing events and single clocks, reading dynamic clocks as a
 * string map built natively, and registering a Java object with native code.
 */
package br.com.sollavex.android.porting.posweb.components.java2c;

import br.com.sollavex.android.porting.posweb.PwBrowserContract;

import java.util.HashMap;

public class PWTimerEventsNative implements PwBrowserContract.Native.PWTimer {
    
    @Override
    public native void processEvent(long inputCode, int position, byte timerA);


    @Override
    public native void processTimerEvent(int clockIdToProcess);


    @Override
    public native HashMap<String, String> getDynClocks();


    @Override
    public native void setJavaObj(Object javaObj);

}
