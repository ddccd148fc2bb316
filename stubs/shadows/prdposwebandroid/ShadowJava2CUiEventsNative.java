// Stand-in for the native library prdposwebandroid: Robolectric shadow serving the native methods of Java2CUiEventsNative.
package prdposwebandroid;

import br.com.sollavex.android.porting.posweb.components.java2c.Java2CUiEventsNative;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Only processEvent, which forwards position and action, and goToURL reach PwEngine;
 * validateString returns its input twice and the other handlers do nothing.
 */
@Implements(value = Java2CUiEventsNative.class, isInAndroidSdk = false)
public class ShadowJava2CUiEventsNative {

    @Implementation
    public void processEvent(long inputCode, int position, byte actionId) {
        PwEngine.get().processKeyEvent(position, actionId);
    }

    @Implementation
    public void processTouchEvent(int x, int y) {
    }

    @Implementation
    public void nativeChangeCurrentRow(int displayBufferPosition) {
    }

    @Implementation
    public void processDialogEvent(byte btId, String input) {
    }

    @Implementation
    public void runSurfaceWidgetButtonAction(long widgetRef) {
    }

    @Implementation
    public String[] validateString(String param, int keyCode, int currRow) {
        return new String[]{param, param};
    }

    @Implementation
    public void goToURL(String param) {
        PwEngine.get().showUrl(param);
    }

    @Implementation
    public void onScrollEvent() {
    }

    @Implementation
    public void processButtonEvent(int buttonId) {
    }

    @Implementation
    public void onKeyDown(int keyCode, int currRow) {
    }

    @Implementation
    public void codeReaderEvent(String dataArg, String classArg, int errArg) {
    }
}
