// Stand-in for the native library prdposwebandroid: Robolectric shadow serving the native methods of ScreenInitializerNative (setJavaObj, inherited from PWCoordinator).
package prdposwebandroid;

import br.com.sollavex.android.porting.posweb.components.c2java.initializer.ScreenInitializerNative;

import org.robolectric.annotation.Implements;

@Implements(value = ScreenInitializerNative.class, isInAndroidSdk = false)
public class ShadowScreenInitializerNative extends ShadowPWCoordinator {
}
