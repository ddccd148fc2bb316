// Stand-in for the native library prdposwebandroid: Robolectric shadow serving the native methods of NativeLogImp (the engine's log; written to android.util.Log, not Timber, whose tree calls back here).
package prdposwebandroid;

import android.util.Log;

import com.sylefen.pwhal.common.coordinator.NativeLogImp;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = NativeLogImp.class, isInAndroidSdk = false)
public class ShadowNativeLogImp {

    @Implementation
    public void ppLog(int level, String line) {
        Log.println(Math.max(Log.VERBOSE, Math.min(level, Log.ASSERT)), "PP", String.valueOf(line));
    }

    @Implementation
    public void anLog(int level, String line) {
        Log.println(Math.max(Log.VERBOSE, Math.min(level, Log.ASSERT)), "AN", String.valueOf(line));
    }

    @Implementation
    public void vnLog(int level, String line) {
        Log.println(Math.max(Log.VERBOSE, Math.min(level, Log.ASSERT)), "VN", String.valueOf(line));
    }

    @Implementation
    public void vwLog(int level, String line) {
        Log.println(Math.max(Log.VERBOSE, Math.min(level, Log.ASSERT)), "VW", String.valueOf(line));
    }
}
