// Stand-in for the native library prdposwebandroid: Robolectric shadow serving the native methods of PWTimerEventsNative.
package prdposwebandroid;

import br.com.sollavex.android.porting.posweb.components.java2c.PWTimerEventsNative;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.HashMap;

@Implements(value = PWTimerEventsNative.class, isInAndroidSdk = false)
public class ShadowPWTimerEventsNative {

    /**
     * This stub's body is empty: input events are dropped and are not passed to PwEngine, as the
     * other calls here are.
     */
    @Implementation
    public void processEvent(long inputCode, int position, byte timerA) {
    }

    @Implementation
    public void processTimerEvent(int clockIdToProcess) {
        PwEngine.get().processTimerEvent(clockIdToProcess);
    }

    @Implementation
    public HashMap<String, String> getDynClocks() {
        return PwEngine.get().getDynClocks();
    }

    @Implementation
    public void setJavaObj(Object javaObj) {
        PwEngine.get().setJavaObj(javaObj);
    }
}
