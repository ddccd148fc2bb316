// Stand-in for the native library prdposwebandroid: Robolectric shadow serving the native methods of DFCNative.
package prdposwebandroid;

import br.com.sollavex.android.porting.posweb.components.c2java.dfc.DFCNative;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = DFCNative.class, isInAndroidSdk = false)
public class ShadowDFCNative extends ShadowPWCoordinator {

    @Implementation
    public void debugStartStop(byte enable) {
    }
}
