/*
 * Java side of the browser actions: forwards Java calls to a native BrowserAction peer and
 * registers itself with that peer so the peer can reach it. External-call parameters (mPWRIPARAMS)
 * and a list of response variable names (pwriresp) are stored here. startNativeProcessing and
 * shutdownPOSWEB read them later. At shutdown the response is built from native environment values
 * and routed to a web browser, a caller app, the calling activity or legacy handling, and then the
 * app exits. The shutdown, alert and restart listeners must be set before shutdownPOSWEB,
 * restartPosweb or performRestart run, because those methods use them without a null check.
 */
package br.com.sollavex.android.porting.posweb.components.java2c;

import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import br.com.sollavex.android.porting.posweb.PwBrowserContract;
import br.com.sollavex.android.porting.posweb.util.Util;

import com.sylefen.pwhal.common.configuration.Configurations;

import java.io.File;
import java.util.Locale;

import timber.log.Timber;

/**
 * Class responsible for encapsulating and managing calls from Java to C ++,
 * within PosWeb Activity.
 */
public class Java2CBrowserActionsIMP implements PwBrowserContract.Java2C.BrowserActions,
        PwBrowserContract.Java2C.BrowserActions.ShutDownListener,
        PwBrowserContract.Java2C.BrowserActions.RestartListener,
        PwBrowserContract.Java2C.BrowserActions.AlertBlockingListener,
        PwBrowserContract.Java2C.BrowserActions.ExitScreenHandler,
        PwBrowserContract.Java2C.BrowserActions.PoswebKeyDialogHandler {
    /**
     * Native peer that receives every forwarded call. init also hands this object to it.
     */
    private PwBrowserContract.Native.BrowserAction bwNative;
    private PwBrowserContract.OnShutDownResquest onShutDownResquestListener;
    private PwBrowserContract.OnAlertRestart onAlertRestartListener;
    private PwBrowserContract.OnRestartRequest onRestartRequestListener;

    private final long RESTART_DELAY = 1000L;

    private Context context;
    /**
     * Ampersand-separated key=value pairs. If this is non-empty, startNativeProcessing starts the
     * external call, and its caller entry decides where the shutdown response goes.
     */
    private String mPWRIPARAMS;
    /**
     * Used at shutdown only when the parameters name no caller: if true, the response is returned
     * through setResult.
     */
    private boolean hasCallingActivity;
    /**
     * Stays -1 until setAppVersionCode is called.
     */
    private int appVersionCode = -1;
    private final SharedPreferences sharedPreferences;
    /**
     * Optional. If it is null, handleExitScreen only logs an error.
     */
    private PwBrowserContract.Java2C.BrowserActions.ExitScreenHandler exitScreenHandler = null;
    private PwBrowserContract.Java2C.BrowserActions.PoswebKeyDialogHandler poswebKeyDialogHandler = null;

    /**
     * Semicolon-separated names of native environment variables whose values are joined to form
     * the shutdown response.
     */
    private String pwriresp = "";

    public Java2CBrowserActionsIMP(Context context,
                                   boolean hasCallingActivity,
                                   SharedPreferences sharedPreferences,
                                   PwBrowserContract.Native.BrowserAction bwNative) {

        this.context = context;
        this.hasCallingActivity = hasCallingActivity;
        this.sharedPreferences = sharedPreferences;
        this.bwNative = bwNative;
        init();
    }

    /**
     * Runs from the constructor after bwNative is assigned, and passes this object to the peer
     * under its simple class name.
     */
    private void init() {

        bwNative.setJavaObj(getClass().getSimpleName(), this);
    }

    @Override
    public void setShutDownResquestListener(PwBrowserContract.OnShutDownResquest onShutDownResquest) {
        this.onShutDownResquestListener = onShutDownResquest;
    }

    @Override
    public void setRestartRequestListener(PwBrowserContract.OnRestartRequest onRestartRequest) {
        this.onRestartRequestListener = onRestartRequest;
    }

    @Override
    public void setAlertBlockingListener(PwBrowserContract.OnAlertRestart onAlertRestart) {
        this.onAlertRestartListener = onAlertRestart;
    }

    /**
     * Returns an empty string in place of null, so callers never get null.
     */
    public String getPWRIPARAMS() {
        return mPWRIPARAMS == null ? "" : mPWRIPARAMS;
    }

    @Override
    public void setPWRIPARAMS(String param) {
        this.mPWRIPARAMS = param;
    }

    public String getPwriresp() {
        return pwriresp == null ? "" : pwriresp;
    }

    public void setPwriresp(String pwriresp) {
        this.pwriresp = pwriresp;
    }

    @Override
    public void startNativeProcessing(int xRes, int yRes,
                                      int xChar, int yChar,
                                      boolean hasGui,
                                      boolean inPWLib,
                                      boolean inPWlibWithJarCmd) {

        String poswebDefaultDataFolder = Configurations.getPoswebDataPath();
        // The folder is built as separator + data path + separator + "default". For a data path
        // "pw" this is "/pw/default".
        String defaultDir = File.separator + poswebDefaultDataFolder + File.separator + "default";

        String mPWBaseDir;
        // Base directory: the app's internal files directory when the drive lives in the app,
        // otherwise the external storage root.
        if (Configurations.getHasDriveInApp()) {
            mPWBaseDir = context.getFilesDir().getAbsolutePath();
        } else {
            mPWBaseDir = Environment.getExternalStorageDirectory().getAbsolutePath();
        }

        mPWBaseDir = mPWBaseDir.concat(defaultDir);

        // The second argument is always the external storage root, whatever the drive setting.
        bwNative.pwMain(
                mPWBaseDir,
                Environment.getExternalStorageDirectory().getAbsolutePath(),
                xRes,
                yRes,
                xChar,
                yChar,
                hasGui,
                inPWLib,
                inPWlibWithJarCmd);

        Timber.d("in java check basePath " + mPWBaseDir);

        // Starts an external call only if parameters were set before this call. externalCall
        // covers parameters that arrive later.
        if (mPWRIPARAMS != null && !mPWRIPARAMS.isEmpty()) {

            bwNative.nativeStartExternalCall();
        }
    }


    @Override
    public void restartForTesting() {

        bwNative.restarForTesting();
    }


    @Override
    public void externalCall(String mPWRIPARAMS) {
        // Stored before the native call so that a later shutdown can find the caller entry.
        this.mPWRIPARAMS = mPWRIPARAMS;
        bwNative.nativeStartExternalCall();
    }


    @Override
    public boolean checkIfStringInputIsValid(int len) {
        return bwNative.checkIfStringInputIsValid(len);
    }


    @Override
    public void shutdownPOSWEB() {

        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(
                        Context.NOTIFICATION_SERVICE);
        // Clears every notification this app has posted before the app exits.
        notificationManager.cancelAll();

        String response = "";

        String responseName = getPwriresp();

        Timber.d(" valor de pwriresp antes de get env = " + responseName);

        if (responseName != null) {

            // For example, "A;B" looks up A and then B and joins their values in that order.
            // Lookups that return null add nothing. An empty pwriresp still looks up one empty
            // name.
            String[] splitedResponseName = responseName.split("\\;");

            for (int i = 0; i < splitedResponseName.length; i++) {

                String aux = bwNative.nativeGetEnv(splitedResponseName[i]);
                if (aux != null) {
                    response = response.concat(aux);
                }
            }

            // Routing order: any response containing "http" opens a web browser; otherwise a named
            // caller app; otherwise the calling activity; otherwise legacy handling.
            if (response.contains("http")) {

                onShutDownResquestListener.callWebBrowser(response);

            } else {

                String callerAppPackage = getCallerApp(this.mPWRIPARAMS);

                if (callerAppPackage != null) {

                    onShutDownResquestListener.invokeCallerApp(response, callerAppPackage);

                } else if (this.hasCallingActivity) {

                    onShutDownResquestListener.setResult(response);

                } else {

                    onShutDownResquestListener.callLegacyBrowserSupports(response);
                }
            }
        }

        // Runs on every path, after any response has been delivered.
        onShutDownResquestListener.removeFromTaskAndExit();
    }


    @Override
    public void restartPosweb() {
        onAlertRestartListener.alertRestart();
    }


    @Override
    public void performRestart() {

        // The restart intent goes out first, because shutdownPOSWEB ends by removing the task and
        // exiting.
        onRestartRequestListener.sendRestartIntent(RESTART_DELAY);

        shutdownPOSWEB();
    }


    @Override
    public void deleteEmailAttachement(String attchment) {

        Util.deleteFile(attchment);
    }

    /**
     * Method for retrieving name of caller app.
     *
     * @param mPWRIPARAMS paramaeters coming from posweb
     *                    with the caller name
     * @return the caller name or null
     * if the name does not exists
     */
    private String getCallerApp(String mPWRIPARAMS) {

        String callerApp = null;

        String listOfParams[];

        if (mPWRIPARAMS != null) {

            listOfParams = mPWRIPARAMS.split("&");

            int listSize = listOfParams.length;

            for (int i = 0; i < listSize; i++) {

                String aux[] = listOfParams[i].split("=");

                // If several caller entries appear, the last one wins. "caller=" with no value
                // splits into one part and is skipped. "a=1&caller=pkg" gives "pkg", and
                // "caller=x=y" gives "x".
                if (aux[0].equals("caller") && aux.length > 1) {
                    callerApp = aux[1];
                }
            }
        }

        return callerApp;
    }


    @Override
    public boolean isIdlePage() {
        // The peer reports idleness as an int, and any non-zero value counts as idle.
        return bwNative.nativeIsIdlePage() != 0;
    }


    @Override
    public void kill() {
    }


    @Override
    public String getEnv(String str) {
        return bwNative.nativeGetEnv(str);
    }


    @Override
    public void dispatchNfcEvent(long barcodeLength) {

        // Sends the barcode length as the first argument, -1 as the position and action byte 13.
        bwNative.processEvent(barcodeLength, -1, (byte) 13);
    }


    @Override
    public String getVar(String varName) {
        return bwNative.nativeGetVar(varName);
    }


    @Override
    public void setEnv(String key, String val) {

        bwNative.nativeSetEnv(key, val);
    }


    @Override
    public void setVar(String key, String val) {

        bwNative.nativeSetVar(key, val);
    }


    @Override
    public int getLineOfEvtInputOnIconGridOrText(int element, byte key) {

        return bwNative.getLineOfEvtInputOnIconGridOrText(element, key);
    }


    /**
     * The whole of vetin is encrypted, and vetout must have room for the result because only the
     * result's length bounds the copy. Returns the number of bytes written, or -1 on failure: 16
     * hex characters in give 16 bytes written.
     */
    public int fakeEncryptBuffer(byte[] vetin, int lenin, byte[] vetout, int tamout) {

        int ret = -1;
        byte[] vetAux = FakeEncryptBuffer.encrypt(vetin);

        if (vetAux != null) {

            System.arraycopy(vetAux, 0, vetout, 0, vetAux.length);
            ret = vetAux.length;
        }

        return ret;
    }


    public int getPINPadType() {
        return Configurations.getPINPadType();
    }


    @Override
    public boolean hasOpenSmartOrMagDevice() {
        return bwNative.hasOpenSmartOrMagDevice();
    }

    @Override
    public void setAppVersionCode(int versionCode) {
        this.appVersionCode = versionCode;
    }

    public String getAppVersionCode() {
        // Zero-pads to four digits: 37 gives "0037", and the unset value -1 gives "-001".
        return String.format(Locale.getDefault(),"%04d",appVersionCode);
    }

    @Override
    public void setExitScreenHandler(PwBrowserContract.Java2C.BrowserActions.ExitScreenHandler exitScreenHandler) {
        this.exitScreenHandler = exitScreenHandler;
    }

    @Override
    public void handleExitScreen(String eventData) {
        if (exitScreenHandler != null) {
            exitScreenHandler.handleExitScreen(eventData);
        } else {
            Timber.e("ExitScreen Handler was not configured!");
        }
    }

    @Override
    public void setPoswebKeyDialogHandler(PwBrowserContract.Java2C.BrowserActions.PoswebKeyDialogHandler poswebKeyDialogHandler) {
        this.poswebKeyDialogHandler = poswebKeyDialogHandler;
    }

    @Override
    public String handlePoswebKeyDialog(String eventData) {
        // Without a handler, the dialog text is logged and an empty answer is returned.
        if (poswebKeyDialogHandler != null) {
            return poswebKeyDialogHandler.handlePoswebKeyDialog(eventData);
        } else {
            Timber.e("<VWKeyDialog msg='" + eventData + "'>");
            Timber.e("  VWKeyDialog Handler was not configured!");
            Timber.e("<VWKeyDialog/>");
            return "";
        }
    }

}
