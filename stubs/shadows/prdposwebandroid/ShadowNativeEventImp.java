// Stand-in for the native library prdposwebandroid: Robolectric shadow serving the native methods of com.sylefen.pwhal.common.coordinator.NativeEventImp.
package prdposwebandroid;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Forwards registration, magnetic tracks (without lengths), smart and key events to PwEngine;
 * touch events are dropped.
 */
@Implements(className = "com.sylefen.pwhal.common.coordinator.NativeEventImp", isInAndroidSdk = false)
public class ShadowNativeEventImp {

    @Implementation
    public void setJavaObj(Object javaObj) {
        PwEngine.get().setJavaObj(javaObj);
    }

    @Implementation
    public void onMagneticEvent(String track1, int track1Len, String track2, int track2Len, String track3, int track3Len) {
        PwEngine.get().onMagneticEvent(track1, track2, track3);
    }

    @Implementation
    public void onSmartEvent(long evtType) {
        PwEngine.get().onSmartEvent(evtType);
    }

    @Implementation
    public void onKeyEvent(int key) {
        PwEngine.get().onKeyEvent(key);
    }

    @Implementation
    public void onTouchEvent(float x, float y) {
    }
}
