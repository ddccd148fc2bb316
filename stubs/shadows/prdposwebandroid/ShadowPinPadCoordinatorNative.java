// Stand-in for the native library prdposwebandroid: Robolectric shadow serving the native methods of PinPadCoordinatorNative.
package prdposwebandroid;

import br.com.sollavex.android.porting.posweb.components.java2c.PinPadCoordinatorNative;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = PinPadCoordinatorNative.class, isInAndroidSdk = false)
public class ShadowPinPadCoordinatorNative {

    @Implementation
    public void setJavaObj(Object javaObj) {
        PwEngine.get().setJavaObj(javaObj);
    }

    @Implementation
    public void releaseConnection() {
    }
}
