// Stand-in for the native library prdposwebandroid: Robolectric shadow serving the native methods of ScreenConstructorNative (setJavaObj, inherited from PWCoordinator).
package prdposwebandroid;

import br.com.sollavex.android.porting.posweb.components.c2java.constructor.ScreenConstructorNative;

import org.robolectric.annotation.Implements;

@Implements(value = ScreenConstructorNative.class, isInAndroidSdk = false)
public class ShadowScreenConstructorNative extends ShadowPWCoordinator {
}
