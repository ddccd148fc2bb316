// Stand-in for the native library prdposwebandroid: Robolectric shadow serving the native methods of Java2CBrowserActionsNative.
package prdposwebandroid;

import br.com.sollavex.android.porting.posweb.components.java2c.Java2CBrowserActionsNative;

import com.sylefen.pwhal.common.posweb.JavaIoCoordinator;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import timber.log.Timber;

/**
 * Routes the engine entry points to the shared PwEngine singleton: pwMain registers a
 * JavaIoCoordinator for the given paths before starting, nativeSetEnv and nativeSetVar mark the
 * name before storing the value, and the checks give fixed answers.
 */
@Implements(value = Java2CBrowserActionsNative.class, isInAndroidSdk = false)
public class ShadowJava2CBrowserActionsNative extends ShadowPWCoordinator {

    @Implementation
    public void pwMain(String path, String driveAppPath, int xRes, int yRes,
                       int xChar, int yChar, boolean hasGui, boolean inPWLib,
                       boolean inPWlibWithJarCmd) {
        // The engine makes its file I/O coordinator itself; nothing in Java creates it.
        try {
            JavaIoCoordinator io = new JavaIoCoordinator();
            io.setBaseDir(path);
            io.setExternalStorageDir(driveAppPath);
            PwEngine.get().setJavaObj("JavaIoCoordinator", io);
        } catch (Throwable e) {
            Timber.e(e, "engine: no JavaIoCoordinator");
        }
        PwEngine.get().pwMain(path);
    }

    @Implementation
    public void restarForTesting() {
        PwEngine.get().restartForTesting();
    }

    @Implementation
    public void nativeStartExternalCall() {
        PwEngine.get().startExternalCall();
    }

    @Implementation
    public boolean checkIfStringInputIsValid(int len) {
        return true;
    }

    @Implementation
    public int nativeIsIdlePage() {
        return 1;
    }

    @Implementation
    public String nativeGetEnv(String varName) {
        return PwEngine.get().getVar(varName);
    }

    @Implementation
    public void nativeSetEnv(String varName, String varVal) {
        PwEngine.get().markEnv(varName);
        PwEngine.get().setVar(varName, varVal);
    }

    /** NFC event: no reader behind the stand-in consumes it. */
    @Implementation
    public void processEvent(long width, int height, byte type) {
    }

    @Implementation
    public void nativeSetVar(String varName, String varVal) {
        PwEngine.get().markVar(varName);
        PwEngine.get().setVar(varName, varVal);
    }

    @Implementation
    public String nativeGetVar(String varName) {
        return PwEngine.get().getVar(varName);
    }

    @Implementation
    public int getLineOfEvtInputOnIconGridOrText(int index, byte keyCode) {
        return index;
    }

    @Implementation
    public boolean hasOpenSmartOrMagDevice() {
        return false;
    }
}
