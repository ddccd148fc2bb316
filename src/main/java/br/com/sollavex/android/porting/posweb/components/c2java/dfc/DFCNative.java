/*
 * Declares the single JNI method that receives the play/pause byte from the debug control; the
 * rest of the bridge comes from PWCoordinator.
 */
package br.com.sollavex.android.porting.posweb.components.c2java.dfc;

import br.com.sollavex.android.porting.posweb.PwBrowserContract;
import br.com.sollavex.android.porting.posweb.native_init.PWCoordinator;

/**
 * The Dfc native bridge class
 */
public class DFCNative extends PWCoordinator implements PwBrowserContract.Native.DFCActions {

    @Override
    public native void debugStartStop(byte enable);

}
