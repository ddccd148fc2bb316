/*
 * Implements the browser contract's View interface with no screen of its own: most callbacks only
 * log their arguments through Timber, showInitProgress does nothing, getContext returns the stored
 * context and openMailSenderApp returns 0. The one callback with behaviour is the showDialog
 * overload without a listener. On any platform except "SmartPhone" it posts an alert dialog to the
 * main thread and blocks the caller until the user presses OK or the TIMEOUT seconds run out. It
 * then posts a dismissal for the dialog. The constructor supplies the context and presenter, and
 * setPresenter can swap the presenter later.
 */
package br.com.sollavex.android.porting.posweb;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.WindowManager;

import br.com.sollavex.novastecnologias.android.ui.generic.dialog.IPWDialogActions;
import br.com.sollavex.novastecnologias.android.ui.generic.navdrawer.NavDrawerItem;
import br.com.sollavex.novastecnologias.android.ui.generic.surface.Surface;
import br.com.sollavex.novastecnologias.android.ui.generic.widget.SpriteDummy;
import br.com.sollavex.novastecnologias.android.ui.generic.widget.pojo.TextContent;
import br.com.sollavex.novastecnologias.ui.generic.IWidget;

import com.sylefen.posweb.R;
import com.sylefen.pwhal.common.coordinator.BaseCoordinator;
import com.sylefen.pwhal.common.printer.PWDialogData;
import com.sylefen.pwhal.common.util.PWBitmapHolder;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import timber.log.Timber;

public class PosWebVirtualView implements PwBrowserContract.View {

    /**
     * Used both as the AlertDialog builder context and as the value getContext returns.
     */
    private final Context context;
    /**
     * showDialog casts this to the concrete Presenter type to reach its coordinator holder, so any
     * other Presenter implementation would fail there with a ClassCastException.
     */
    private PwBrowserContract.Presenter presenter;

    public PosWebVirtualView(Context context, PwBrowserContract.Presenter presenter) {
        this.context = context;
        this.presenter = presenter;
    }

    /**
     * The replacement presenter is the one consulted by the next showDialog call.
     */
    public void setPresenter(PwBrowserContract.Presenter presenter) {
        this.presenter = presenter;
    }


    @Override
    public void showInitProgress(final boolean visible) {

    }

    @Override
    public void updateInitProgress(final int perc) {
        Timber.d("updateInitProgress " + perc);
    }


    @Override
    public Context getContext() {
        Timber.d("getContext");
        return context;
    }


    @Override
    public void requestChangeTextLine(String text, int row) {
        Timber.d("requestChangeTextLine text " + text + " row " + row);
    }


    @Override
    public void onChangeFocus(int rowToGetFocus) {
        Timber.d("onChangeFocus " + rowToGetFocus);
    }

    @Override
    public void changeTextFromEditText(TextContent texContent, int row) {
        Timber.d("changeTextFromEditText texContent " + texContent + " row " + row);
    }

    @Override
    public void updateCaretPosition(int pos) {
        Timber.d("updateCaretPosition " + pos);
    }

    @Override
    public void updateCaretVisibility(final byte update) {
        Timber.d("updateCaretVisibility " + update);
    }

    @Override
    public void showWidgetsAndSurfaces(
            List<IWidget> widgets,
            boolean bkgMode,
            int caretPositionStart,
            int caretPositionEnd,
            int keyboardStatus,
            List<SpriteDummy> spriteDummies) {
        Timber.d("showWidgetsAndSurfaces");
    }

    @Override
    public void showSurfaces(List<Surface> surfaces) {
        Timber.d("showSurfaces");
    }

    @Override
    public void removeBackground() {
        Timber.d("removeBackground");
    }

    @Override
    public void setBackgroundBitmap(PWBitmapHolder background) {
        Timber.d("setBackgroundBitmap");
    }

    @Override
    public void lockKeyboard(final boolean muxi_keyboard_lock) {
        Timber.d("lockKeyboard " + muxi_keyboard_lock);
    }

    @Override
    public void updateBackground() {
        Timber.d("updateBackground ");
    }

    /**
     * Shows a blocking alert dialog (not on smartphones) and waits until the user
     * confirms it or the TIMEOUT parameter (in seconds) expires.
     */
    @Override
    public void showDialog(PWDialogData parameters) {

        // The platform name comes from the HAL printer, which must be a BaseCoordinator for this
        // cast to succeed.
        String platformName = ((BaseCoordinator) ((Presenter) presenter).coordinatorHolder.getPlatCoordHolder().getHalPrinter()).getPlatName();

        // On "SmartPhone" the method returns at once, without logging, showing or waiting.
        if(!platformName.equals("SmartPhone")){
            Timber.d("showDialog " + parameters);
            // A count of one means a single OK click releases the waiting caller before the
            // timeout.
            final CountDownLatch countDownLatch = new CountDownLatch(1);

            // The parameters are flattened before posting, so the UI runnable reads only a plain
            // map.
            final HashMap<String, String> transformedParams = transformParameters(parameters);

            // Carries the dialog from the main thread to the later dismissal runnable; it stays
            // null if the first runnable never stored a dialog.
            final AtomicReference<AlertDialog> alertDial = new AtomicReference<>();
            // The dialog is built on the main looper while this thread blocks, so the caller must
            // not itself be the main thread. Otherwise the posted runnable could only run after
            // the await had timed out, and the dismissal would follow straight after.
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    AlertDialog.Builder alertBuilder = new AlertDialog.Builder(context, R.style.Base_Theme_AppCompat_Light_Dialog);
                    // MESSAGE must be present in the parameters; line breaks become spaces, so
                    // "A\nB" is shown as "A B".
                    String messageWithoutBreakLines = transformedParams.get("MESSAGE").replace("\n", " ");
                    alertBuilder.setMessage(messageWithoutBreakLines);
                    alertBuilder.setTitle("Atenção");

                    alertBuilder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                            // Releasing the latch here lets the blocked caller continue
                            // immediately instead of waiting out the timeout.
                            countDownLatch.countDown();
                        }
                    });
                    // Back presses and outside touches cannot close it, so only OK or the timeout
                    // ends the wait.
                    alertBuilder.setCancelable(false);

                    AlertDialog dialog = alertBuilder.create();

                    int alertType;
                    // API 26 and later need TYPE_APPLICATION_OVERLAY for a window not tied to an
                    // activity; older releases fall back to TYPE_TOAST.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        alertType = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
                    } else {
                        alertType = WindowManager.LayoutParams.TYPE_TOAST;
                    }

                    dialog.getWindow().setType(alertType);

                    dialog.show();
                    // Stored only after show(), for the dismissal posted below.
                    alertDial.set(dialog);

                }
            });

            try {
                // TIMEOUT is parsed as whole seconds, e.g. "30" blocks for at most 30 s. The await
                // result is ignored, so a timeout and an OK click lead to the same next step.
                countDownLatch.await(Long.valueOf(transformedParams.get("TIMEOUT")), TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                // An interrupt is only logged, and execution still falls through to the dismissal.
                Timber.e(e);
            }

            // Posted to the same handler after the show runnable, so it runs after that one; the
            // null check covers a dialog that was never stored.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    AlertDialog dialog = alertDial.get();
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                }
            });
        }
    }

    /**
     * Turns each parameter row into a map entry with element 0 as the key and element 1 as the
     * value. A repeated key keeps the value of the last row, and the try guards only the put, not
     * the array indexing.
     */
    private HashMap<String, String> transformParameters(PWDialogData parameters) {
        HashMap<String, String> transformedParamters = new HashMap<>();
        String[][] values = parameters.getParameters();
        for (String[] value : values) {
            String key = value[0];
            String s = value[1];
            try {
                transformedParamters.put(key, s);
            } catch (Exception ignored) {
                Timber.d(ignored);
            }
        }

        return transformedParamters;
    }



    @Override
    public void showDialog(PWDialogData response, IPWDialogActions listener) {
        Timber.d("showDialog " + response);
    }



    @Override
    public void lockBrowserThread() {
        Timber.d("lockBrowserThread");
    }

    @Override
    public void unlockBrowserThread() {
        Timber.d("unlockBrowserThread");
    }

    @Override
    public int openMailSenderApp(String emailAddress, String subject, String body, Uri attachmentFullPath) {
        Timber.d("openMailSenderApp");
        return 0;
    }

    @Override
    public void showExitConfirmationDialog() {
        Timber.d("showExitConfirmationDialog");
    }

    @Override
    public void onHideDialog() {
        Timber.d("onHideDialog");
    }


    @Override
    public void showBluetoothConnectionAlert(int pwl_connection_error, int pwl_btman_not_available) {
        // Both arguments are logged as raw ints, labelled as the title and the message.
        Timber.d("showBluetoothConnectionAlert title" + pwl_connection_error + " message " + pwl_btman_not_available);

    }

    @Override
    public void showBluetoothConnectionProgress(int pwl_waiting_magtek) {
        Timber.d("showBluetoothConnectionProgress message " + pwl_waiting_magtek);
    }

    @Override
    public void hideBluetoothConnectionProgress() {
        Timber.d("hideBluetoothConnectionProgress");
    }

    @Override
    public void showMessage(int reason) {
        Timber.d("showMessage " + reason);
    }

    @Override
    public void requestPermission(String type) {
        Timber.d("requestPermission " + type);
    }

    @Override
    public void requestFingerPrintAuth() {
        Timber.d("requestFingerPrintAuth");
    }

    @Override
    public void navigationDrawerAddItem(NavDrawerItem item) {
        Timber.d("navigationDrawerAddItem");
    }

    @Override
    public void showLocationSettingsDialog() {
        Timber.d("showLocationSettingsDialog");
    }

    @Override
    public void dismissLocationSettingsDialog() {
        Timber.d("dismissLocationSettingsDialog");
    }

    @Override
    public void invokeCallerApp(String rawUrlPostData, String callerAppPackageName) {
        Timber.d("invokeCallerApp " + rawUrlPostData + " caller App " + callerAppPackageName);
    }

    @Override
    public void callLegacyBrowserSupports(String rawUrlPostData) {
        Timber.d("callLegacyBrowserSupports " + rawUrlPostData);
    }

    @Override
    public void setResult(String rawUrlPostData) {
        Timber.d("SetResult " + rawUrlPostData);
    }

    @Override
    public void callWebBrowser(String webUrl) {
        Timber.d("CallWebBrowser " + webUrl);
    }

    @Override
    public void removeFromTaskAndExit() {
        Timber.d("RemoveFromTaskAndExit");
    }

    @Override
    public void showDebugFLoatingBtnNotification() {
        Timber.d("showDebugFLoatingBtnNotification");
    }

    @Override
    public void requestDrawOverlaysPermission() {
        Timber.d("requestDrawOverlaysPermission");
    }

    @Override
    public void onDeviceRequestConnect(String mkdEquipName, String mkdEquipAddress) {
        Timber.d("onDeviceRequestConnect " + mkdEquipName + "address " + mkdEquipAddress);
    }

    @Override
    public void sendRestartIntent(long delay) {
        // The delay is only logged; no restart intent is sent.
        Timber.d("SendRestartIntent " + delay);
    }

    @Override
    public void alertRestart() {
        Timber.d("AlertRestart");
    }

    @Override
    public void displayTextAt(int line, int col, String text2DisplayInPos) {
        // Text is logged with its line and column instead of being drawn anywhere.
        Timber.d("displayTextAt l" + line + " c " + col + " text "+ text2DisplayInPos);
    }

    @Override
    public void showToast(String msg) {
        Timber.d("showToast" +msg);
    }



}
