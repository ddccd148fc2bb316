// Stand-in for the native library prdposwebandroid: Robolectric shadow serving the native methods of InfrastructureNative.
package prdposwebandroid;

import br.com.sollavex.android.porting.posweb.components.c2java.infrastructure.InfrastructureNative;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = InfrastructureNative.class, isInAndroidSdk = false)
public class ShadowInfrastructureNative extends ShadowPWCoordinator {

    /** The user's answer to an authorization request: 1 granted, 0 refused. */
    @Implementation
    public void sendAuthResponse(byte userAuthorized) {
        PwEngine.get().setVar("PWAUTHRESP", String.valueOf(userAuthorized));
    }

    @Implementation
    public void grantedPermission() {
    }
}
