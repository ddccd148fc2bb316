/*
 * Passes every Hal.Printer call to a device printer and logs entry and exit with the platform
 * name. The constructor stores both collaborators and registers this coordinator with the native
 * printer object. It then calls initialize, so the device is initialized before any other call
 * goes through this class.
 */
package com.sylefen.pwhal.common.coordinator;

import android.graphics.Bitmap;

import java.util.Locale;

/**
 * Class used as an intermediary between the printer's JNI and the native C one
 */

public class PrinterCoordinator extends BaseCoordinator implements Hal.Printer {

    /**
     * Native side that receives this coordinator through setJavaObj; after the constructor it is
     * not used again in this class.
     */
    private final CoordinatorContract.NativePrinter printerNative;
    /**
     * Device implementation that performs the printing work.
     */
    private final Hal.Printer printerDevice;

    //constructor
    public PrinterCoordinator(CoordinatorContract.NativePrinter printerNative, Hal.Printer printer, String platformName) {
        TAG = PrinterCoordinator.class.getSimpleName();

        this.printerNative = printerNative;
        this.printerDevice = printer;
        // Registration happens before initialize, so the native object already holds this
        // coordinator when the device is first set up.
        this.printerNative.setJavaObj(this);
        this.platName = platformName;

        // Runs the logged initialize below, which calls printerDevice.initialize.
        initialize();

    }

    /**
     * Exposes the delegate directly; calls made on it skip this class's logging.
     */
    public Hal.Printer getPrinterDevice() {

        return printerDevice;
    }

    @Override
    public void initialize() {
        logIn("initialize");
        printerDevice.initialize();
        logOut("initialize");
    }

    @Override
    public int open() {
        logIn("open");
        int ret = printerDevice.open();
        logOut("open", ret);
        return ret;
    }

    @Override
    public int close() {
        logIn("close");
        int ret = printerDevice.close();
        logOut("close", ret);
        return ret;
    }

    @Override
    public int getStatus() {
        logIn("getStatus");
        int ret = printerDevice.getStatus();
        logOut("getStatus", ret);
        return ret;
    }


    @Override
    public int flush() {

        logIn("flush");
        int ret = printerDevice.flush();
        logOut("flush", ret);
        return ret;

    }

    @Override
    public void setWidthMode(int widthMode) {
        // The setters return nothing, so only entry and a plain exit are logged.
        logIn("setWidthMode", widthMode);
        printerDevice.setWidthMode(widthMode);
        logOut("setWidthMode");
    }

    @Override
    public void setHeightMode(int heightMode) {
        logIn("setHeightMode", heightMode);
        printerDevice.setHeightMode(heightMode);
        logOut("setHeightMode");
    }

    @Override
    public int printLn(String dataToPrint) {
        logIn("printLn", dataToPrint);
        int ret = printerDevice.printLn(dataToPrint);
        logOut("printLn", ret);
        return ret;
    }

    @Override
    public int printImage(byte[] imageData, int width, int height, int horizontalDisplacement, int stretchFactor) {
        // Logs only the length and geometry, not the pixel bytes. imageData is dereferenced here,
        // so a null array throws before the device is called.
        logIn(String.format(Locale.getDefault(), "PrintImage imageDataLen=%d\n width=%d\n height=%d\n offset=%d\n factor=%d",
                imageData.length, width, height, horizontalDisplacement, stretchFactor));
        int ret = printerDevice.printImage(imageData, width, height, horizontalDisplacement, stretchFactor);
        logOut("printImage", ret);
        return ret;
    }

    @Override
    public int setContrast(int level) {
        logIn("setContrast", level);
        int ret = printerDevice.setContrast(level);
        logOut("setContrast", ret);
        return ret;
    }

    @Override
    public int getContrast() {
        logIn("getContrast");
        int ret = printerDevice.getContrast();
        logOut("getContrast", ret);
        return ret;
    }

    @Override
    public int getDefaultContrast() {
        logIn("getDefaultContrast");
        int ret = printerDevice.getDefaultContrast();
        logOut("getDefaultContrast", ret);
        return ret;
    }

    @Override
    public int printImage(Bitmap imageBmp, Hal.Printer.Alignment alignment) {

        // Logs bitmap size and alignment name; a null bitmap or alignment throws here before
        // reaching the device.
        logIn(String.format(Locale.getDefault(), "PrintImage imageBmp.width=%d, imageBmp.height=%d, alignment=%s",
                imageBmp.getWidth(), imageBmp.getHeight(), alignment.name()));

        int ret = printerDevice.printImage(imageBmp, alignment);
        logOut("printImage", ret);
        return ret;
    }
}
