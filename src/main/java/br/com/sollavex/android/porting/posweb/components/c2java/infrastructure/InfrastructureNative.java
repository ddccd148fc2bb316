/*
 * Declares the JNI methods through which the infrastructure coordinator returns fingerprint
 * results and permission grants to native code; registration comes from PWCoordinator.
 */
package br.com.sollavex.android.porting.posweb.components.c2java.infrastructure;

import br.com.sollavex.android.porting.posweb.PwBrowserContract;
import br.com.sollavex.android.porting.posweb.native_init.PWCoordinator;

/**
 * The infrastructureNative
 */
public class InfrastructureNative extends PWCoordinator implements PwBrowserContract.Native.Infra {

    @Override
    public native void sendAuthResponse(byte userAuthorized);

    @Override
    public native void grantedPermission();

}
