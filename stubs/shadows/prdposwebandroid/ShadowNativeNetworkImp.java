// Stand-in for the native library prdposwebandroid: Robolectric shadow serving the native methods of NativeNetworkImp.
package prdposwebandroid;

import com.sylefen.pwhal.common.coordinator.NativeNetworkImp;
import com.sylefen.pwhal.common.defaultimp.network.props.Properties;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Only setJavaObj reaches PwEngine; the callbacks and critical-section setter do nothing.
 */
@Implements(value = NativeNetworkImp.class, isInAndroidSdk = false)
public class ShadowNativeNetworkImp {

    @Implementation
    public void infoCallback(Properties propInfo) {
    }

    @Implementation
    public void infoCallbackArray(Properties[] props, int size) {
    }

    @Implementation
    public void setCriticalSection(int level) {
    }

    @Implementation
    public void setJavaObj(Object javaObj) {
        PwEngine.get().setJavaObj(javaObj);
    }
}
