/*
 * Declares a class that takes all its behaviour from PWCoordinator and is typed as the contract's
 * JavaObjMapper, adding no members.
 */
package br.com.sollavex.android.porting.posweb.components.c2java.constructor;

import br.com.sollavex.android.porting.posweb.PwBrowserContract;
import br.com.sollavex.android.porting.posweb.native_init.PWCoordinator;

public class ScreenConstructorNative
        extends PWCoordinator
        implements
        PwBrowserContract.Native.JavaObjMapper
{
}
