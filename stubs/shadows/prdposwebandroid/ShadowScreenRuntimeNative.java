// Stand-in for the native library prdposwebandroid: Robolectric shadow serving the native methods of ScreenRuntimeNative (setJavaObj, inherited from PWCoordinator).
package prdposwebandroid;

import br.com.sollavex.android.porting.posweb.components.c2java.runtime.ScreenRuntimeNative;

import org.robolectric.annotation.Implements;

@Implements(value = ScreenRuntimeNative.class, isInAndroidSdk = false)
public class ShadowScreenRuntimeNative extends ShadowPWCoordinator {
}
