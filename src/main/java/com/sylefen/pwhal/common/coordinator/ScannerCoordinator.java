/*
 * Passes Hal.Scanner calls to a device scanner, logging entry and exit with the platform name. The
 * constructor registers this coordinator with the native scanner through setJavaObj, then
 * initializes the device before other calls are made.
 */
package com.sylefen.pwhal.common.coordinator;

import java.util.Locale;

public class ScannerCoordinator extends BaseCoordinator implements Hal.Scanner {

    private final CoordinatorContract.NativeScanner scannerNative;
    private final Hal.Scanner scannerDevice;

    public ScannerCoordinator(CoordinatorContract.NativeScanner scannerNative, Hal.Scanner scannerDevice, String platformName) {
        // Both collaborators are stored before setJavaObj and initialize run.
        TAG = ScannerCoordinator.class.getSimpleName();
        this.scannerDevice = scannerDevice;
        this.scannerNative = scannerNative;
        this.scannerNative.setJavaObj(this);
        this.platName = platformName;

        initialize();

    }

    @Override
    public int getCODEData(int format) {

        logIn("getCODEData", format);
        int ret = scannerDevice.getCODEData(format);
        logOut("getCODEData", ret);
        return ret;
    }

    @Override
    public int setCaptureProperty(int propName, String propValue) {

        // Both arguments go into one formatted log line, since there are two values to show.
        logIn(String.format(Locale.getDefault(), "setCaptureProperty propName=%d, propValue=%s", propName, propValue));
        int ret = scannerDevice.setCaptureProperty(propName, propValue);
        logOut("setCaptureProperty", ret);

        return ret;
    }

    @Override
    public int getFormats() {

        logIn("getFormats");
        int ret = scannerDevice.getFormats();
        logOut("getFormats", ret);
        return ret;
    }

    /**
     * Called from the constructor; unlike the other methods, it goes straight to the device
     * without logging.
     */
    @Override
    public void initialize() {
        scannerDevice.initialize();
    }

    @Override
    public String getData() {

        logIn("getData");
        String ret = scannerDevice.getData();
        logOut("getData", ret);
        return ret;
    }

    @Override
    public int getDataFormat() {

        logIn("getDataFormat");
        int ret = scannerDevice.getDataFormat();
        logOut("getDataFormat", ret);

        return ret;
    }
}
