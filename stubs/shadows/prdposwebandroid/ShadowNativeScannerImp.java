// Stand-in for the native library prdposwebandroid: Robolectric shadow serving the native methods of com.sylefen.pwhal.common.coordinator.NativeScannerImp.
package prdposwebandroid;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.sylefen.pwhal.common.coordinator.NativeScannerImp", isInAndroidSdk = false)
public class ShadowNativeScannerImp {

    @Implementation
    public void setJavaObj(Object javaObj) {
        PwEngine.get().setJavaObj(javaObj);
    }
}
