/*
 * Bridges the Dialogs script library to Java. alert and show hand their text to the listener set
 * through setOnRequestListener, and alert then waits on a shared latch until any onClickListener
 * callback counts it down. calibrateTouchScreen, setAlignment and showStatus build call text for
 * wj.wmlsLibCallSEx. confirm, halt, prompt and quit log and then always throw
 * nonPortedFeaturePleaseCallSupport.
 */
package com.renmevik.wmlsjava;

import br.com.sollavex.novastecnologias.android.ui.generic.dialog.IPWDialogActions;

import com.sylefen.pwhal.common.util.PWBitmapHolder;

import java.util.concurrent.CountDownLatch;

import timber.log.Timber;

public class Dialogs extends Wmls2Java {

    private static final java.lang.String lib = "Dialogs";
    /**
     * Replaced with a fresh one-count latch on every alert call; the callbacks count down
     * whichever latch is current when they fire.
     */
    private static CountDownLatch countDownLatch;
    private static PwDialogInterface.OnRequestListener onRequestListener;
    /**
     * Any of the three buttons releases the waiting alert; the positive button's content and the
     * email arguments are ignored.
     */
    private static final IPWDialogActions onClickListener = new IPWDialogActions() {

        @Override
        public void onPositiveButtonClick(java.lang.String content) {
            countDownLatch.countDown();
        }

        @Override
        public void onNegativeButtonClick() {
            countDownLatch.countDown();
        }

        @Override
        public void onSendEmailButtonClick(java.lang.String reportPath, PWBitmapHolder bitmapToLoad) {
            countDownLatch.countDown();
        }
    };

    /**
     * Must be called before alert or show, which call the stored listener directly; a later call
     * replaces it for all following dialogs.
     */
    public static void setOnRequestListener(PwDialogInterface.OnRequestListener onRequestListener) {
        Dialogs.onRequestListener = onRequestListener;
    }

    public static java.lang.String alert(java.lang.String text) {
        Timber.d("Dialogs_alert " + text);

        // Blocks the calling thread until a dialog button fires; run from the thread that delivers
        // those callbacks, await never returns. The latch is made before the dialog shows, so an
        // early press counts it down.
        countDownLatch = new CountDownLatch(1);
        java.lang.String aux = onRequestListener.onDialogAlert(text, onClickListener);
        try {
            countDownLatch.await();
        } catch (InterruptedException interruptedException) {
            Timber.e(interruptedException);
        }
        // Returns what onDialogAlert returned before the wait, not anything from the pressed
        // button. An interrupt is only logged, so the same value comes back then too.
        return aux;
    }

    public static java.lang.String calibrateTouchScreen() {
        return wj.wmlsLibCallSEx("Dialogs.calibrateTouchScreen()");
    }

    public static boolean confirm(java.lang.String msg, java.lang.String okLabel, java.lang.String cancelLabel) {
        Timber.d("Dialogs_confirm " + msg);

        // The thrown text carries only msg; okLabel and cancelLabel are not included.
        throw new nonPortedFeaturePleaseCallSupport("Dialogs.confirm('" + msg + "')");
    }

    public static java.lang.String halt(java.lang.String text) {
        Timber.d("Dialogs_halt " + text);

        throw new nonPortedFeaturePleaseCallSupport("Dialogs.halt('" + text + "')");
    }

    public static java.lang.String prompt(java.lang.String msg, java.lang.String defaultInput) {
        Timber.d("Dialogs_prompt " + msg);

        throw new nonPortedFeaturePleaseCallSupport("Dialogs.prompt('" + msg + "')");
    }

    public static java.lang.String quit() {
        Timber.d("Dialogs_quit ");

        throw new nonPortedFeaturePleaseCallSupport("Dialogs.quit()");
    }

    public static java.lang.String setAlignment(java.lang.String text) {
        return wj.wmlsLibCallSEx("Dialogs.setAlignment('" + wmlsString(text) + "')");
    }

    public static java.lang.String show(java.lang.String text) {
        // An empty string returns "" without reaching the listener, while null is not caught here
        // and is passed on to onDialogMessage.
        if (text != null && text.isEmpty()) {
            return "";
        }else{
            Timber.d("Dialogs_show " + text);
            return onRequestListener.onDialogMessage(text);
        }
    }

    public static java.lang.String showStatus(java.lang.String text) {
        return wj.wmlsLibCallSEx("Dialogs.showStatus('" + wmlsString(text) + "')");
    }

}
