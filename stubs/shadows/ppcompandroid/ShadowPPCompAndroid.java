// Stand-in for the native library PPCompAndroid: Robolectric shadow serving the native methods of br.com.talrezo.ppcompandroid.PPCompAndroid.
package ppcompandroid;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import br.com.talrezo.ppcompandroid.PPCompAndroid;

/**
 * Hands each native method of PPCompAndroid to the one {@link PPCompKernel}.
 */
@Implements(value = PPCompAndroid.class, isInAndroidSdk = false)
public class ShadowPPCompAndroid {

    @Implementation
    protected static String emvVersion() {
        return PPCompKernel.get().emvVersion();
    }

    @Implementation
    protected static int ppInit(String version, String compileDate, int checkEventBlocking) {
        return PPCompKernel.get().init(version, compileDate, checkEventBlocking);
    }

    @Implementation
    protected static int ppcompMsg(int pos, byte[] input, byte[] output) {
        return PPCompKernel.get().msg(pos, input, output);
    }

    @Implementation
    protected static int ppcompCheckSerialization(byte[] input) {
        return PPCompKernel.get().checkSerialization(input);
    }

    @Implementation
    protected static int ppcompExecSerialization(byte[] output) {
        return PPCompKernel.get().execSerialization(output);
    }

    @Implementation
    protected static int ppcompAbortSerializedCmd() {
        return PPCompKernel.get().abortSerializedCmd();
    }
}
