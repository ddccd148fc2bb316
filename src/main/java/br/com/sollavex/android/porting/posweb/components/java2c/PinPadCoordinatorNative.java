/*
 * Implements PinPadCoordinator's native-side contract with native methods: setJavaObj registers
 * the coordinator for callbacks, and releaseConnection drops the current PIN pad connection.
 */
package br.com.sollavex.android.porting.posweb.components.java2c;

import br.com.sollavex.android.porting.posweb.PwBrowserContract;

/**
 * Native side of the PIN-pad coordinator.
 */
public class PinPadCoordinatorNative implements PwBrowserContract.Java2C.NativePinPadCoordinator {

    @Override
    public native void setJavaObj(Object javaObj);

    @Override
    public native void releaseConnection();

}
