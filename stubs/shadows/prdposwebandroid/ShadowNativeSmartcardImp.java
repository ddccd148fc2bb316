// Stand-in for the native library prdposwebandroid: Robolectric shadow serving the native methods of com.sylefen.pwhal.common.coordinator.NativeSmartcardImp.
package prdposwebandroid;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.sylefen.pwhal.common.coordinator.NativeSmartcardImp", isInAndroidSdk = false)
public class ShadowNativeSmartcardImp {

    @Implementation
    public void setJavaObj(Object javaObj) {
        PwEngine.get().setJavaObj(javaObj);
    }
}
