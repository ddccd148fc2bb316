/*
 * Declares a native-side coordinator that inherits all behavior from PWCoordinator and adds the
 * JavaObjMapper role, without new members.
 */
package br.com.sollavex.android.porting.posweb.components.c2java.initializer;

import br.com.sollavex.android.porting.posweb.PwBrowserContract;
import br.com.sollavex.android.porting.posweb.native_init.PWCoordinator;

public class ScreenInitializerNative extends PWCoordinator implements PwBrowserContract.Native.JavaObjMapper {
}
