/*
 * Passes system functions such as the light, tones, app install and OS update to a delegate,
 * logging each call with the platform name. Restart and shutdown do not use the delegate; they
 * call a PowerFuncsListener that must be set through setPowerFuncsListener first. installApp turns
 * a bare file name into a path under an "apks" folder on external storage before forwarding.
 */
package com.sylefen.pwhal.common.coordinator;

import android.os.Environment;

import timber.log.Timber;

/**
 * Class used as an intermediary between the SystemFunctions JNI and the native C one
 */

public class SystemFunctionsCoordinator extends BaseCoordinator implements CoordinatorContract.SystemFunctions {

    private final CoordinatorContract.NativeSystemFunctions systemFunctionsNative;
    private CoordinatorContract.SystemFunctions systemFunctions;

    /**
     * Null until setPowerFuncsListener is called; restart and shutdown dereference it, so they
     * need it set first.
     */
    private PowerFuncsListener powerFuncsListener;

    public void setPowerFuncsListener(PowerFuncsListener powerFuncsListener) {
        this.powerFuncsListener = powerFuncsListener;
    }

    public SystemFunctionsCoordinator(CoordinatorContract.NativeSystemFunctions systemFunctionsNative, CoordinatorContract.SystemFunctions systemFunctions, String platName) {

        TAG = SystemFunctionsCoordinator.class.getSimpleName();

        this.systemFunctionsNative = systemFunctionsNative;
        this.systemFunctions = systemFunctions;

        this.platName = platName;
        // Registration comes last, after both delegates and the platform name are set.
        systemFunctionsNative.setJavaObj(this);
    }

    @Override
    public void restart() {
        logIn("restart");
        // Handled by the listener, not by systemFunctions.
        powerFuncsListener.onRestart();
        logOut("restart");
    }

    @Override
    public void shutdown() {
        logIn("shutdown");
        powerFuncsListener.onShutDown();
        logOut("shutdown");
    }

    @Override
    public short turnLightOn() {

        short ret;
        logIn("turnLightOn");
        ret = systemFunctions.turnLightOn();
        logOut("turnLightOn", ret);
        return ret;
    }

    @Override
    public short turnLightOff() {

        short ret;
        logIn("turnLightOff");
        ret = systemFunctions.turnLightOff();
        logOut("turnLightOff", ret);
        return ret;

    }

    @Override
    public void normalTone() {
        logIn("normalTone");
        systemFunctions.normalTone();
        logOut("normalTone");
    }

    @Override
    public void longTone() {

        logIn("longTone");
        systemFunctions.longTone();
        logOut("longTone");

    }

    @Override
    public void errorTone() {
        logIn("errorTone");
        systemFunctions.errorTone();
        logOut("errorTone");
    }

    @Override
    public int installApp(String applicationFile) {
        logIn("installApp", applicationFile);

        String newAppPath  = applicationFile;
        // Only a name without any "/" is resolved. For example, "app.apk" becomes the external
        // storage path + "/apks/app.apk", while "dir/app.apk" is forwarded unchanged.
        if (!applicationFile.contains("/")) {
            //it doesn't contain the full path, check for default location
            String s= "installApp path changed from:\n"+applicationFile;
            newAppPath = Environment.getExternalStorageDirectory().getPath() + "/apks/" + applicationFile;
            Timber.d("installApp path changed from:\n %s \n to:%s\n", applicationFile, newAppPath);
        }
        int ret = systemFunctions.installApp(newAppPath);

        // The closing log shows the resolved path rather than the caller's argument.
        Timber.d("</installApp(%s) ret=%d>", newAppPath, ret);
        return ret;
    }

    @Override
    public int updateOS(String updateFile) {

        logIn("updateOS", updateFile);
        int ret = systemFunctions.updateOS(updateFile);
        Timber.d("</updateOS(%s) ret=%s> ", updateFile, ret);
        return ret;
    }

    /**
     * Receives the power actions requested through restart and shutdown.
     */
    public interface PowerFuncsListener {

        void onRestart();

        void onShutDown();
    }
}
