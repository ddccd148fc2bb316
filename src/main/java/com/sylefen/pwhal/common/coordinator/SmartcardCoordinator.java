/*
 * Passes Hal.Smartcard calls for a given card slot to a device implementation, logging entry and
 * exit with the platform name. The constructor registers this coordinator with the native
 * smartcard object and initializes the device before other calls. Methods that return bytes log
 * them as text built from the array.
 */
package com.sylefen.pwhal.common.coordinator;

import java.util.Locale;

public class SmartcardCoordinator extends BaseCoordinator implements Hal.Smartcard {

    private final CoordinatorContract.NativeSmartcard smartcardNative;
    private final Hal.Smartcard smartcardDevice;

    public SmartcardCoordinator(CoordinatorContract.NativeSmartcard smartcardNative, Hal.Smartcard smartcard, String platformName) {
        TAG = SmartcardCoordinator.class.getSimpleName();
        this.smartcardNative = smartcardNative;

        this.smartcardDevice = smartcard;
        // The device is assigned before registration, so the native side gets a coordinator that
        // can already forward calls.
        this.smartcardNative.setJavaObj(this);

        this.platName = platformName;

        // Initializes the device once, at construction.
        initialize();

    }

    @Override
    public int open(int cardSlot) {

        logIn("open", cardSlot);
        int ret = smartcardDevice.open(cardSlot);
        logOut("open", ret);

        return ret;
    }

    @Override
    public int close(int cardSlot) {

        logIn("close", cardSlot);
        int ret = smartcardDevice.close(cardSlot);
        logOut("close", ret);

        return ret;
    }

    @Override
    public void initialize() {
        // Unlike the other methods, it forwards without logging.
        smartcardDevice.initialize();
    }

    @Override
    public int reset(int cardSlot) {
        logIn("reset", cardSlot);
        int ret = smartcardDevice.reset(cardSlot);
        logOut("reset", ret);
        return ret;
    }

    @Override
    public byte[] resetEx(int cardSlot) {
        logIn("resetEx", cardSlot);
        byte[] ret = smartcardDevice.resetEx(cardSlot);
        // The returned bytes are decoded with the platform default charset only for logging, so
        // binary data may look garbled in the log. The String constructor dereferences ret, so a
        // null result throws here instead of being returned.
        logOut("resetEx", new String(ret));

        return ret;
    }

    @Override
    public byte[] getAtr(int cardSlot) {
        logIn("getAtr", cardSlot);
        byte[] ret = smartcardDevice.getAtr(cardSlot);
        logOut("getAtr", new String(ret));

        return ret;
    }

    @Override
    public byte[] transmitAPDU(int cardSlot, byte[] inputData) {

        // Both the outgoing APDU and, below, the response are decoded as text for the log; the
        // device still receives and returns the raw arrays.
        logIn(String.format(Locale.getDefault(), "transmitAPDU slot=%d, apdu=%s", cardSlot, new String(inputData)));

        byte[] ret = smartcardDevice.transmitAPDU(cardSlot, inputData);

        logOut("transmitAPDU", new String(ret));

        return ret;
    }

    @Override
    public int getStatus(int cardSlot) {

        logIn("getStatus", cardSlot);
        int ret = smartcardDevice.getStatus(cardSlot);
        logOut("getStatus", ret);
        return ret;

    }

    @Override
    public int detectCard(int cardSlot) {

        logIn("detectCard", cardSlot);
        int ret = smartcardDevice.detectCard(cardSlot);
        logOut("detectCard", ret);
        return ret;
    }

    @Override
    public byte[] getHistoricalBytes(int cardSlot) {

        logIn("getHistoricalBytes", cardSlot);
        byte[] ret = smartcardDevice.getHistoricalBytes(cardSlot);
        // Same text logging as the other byte-returning calls; a null array throws before it is
        // returned.
        logOut("getHistoricalBytes", new String(ret));

        return ret;
    }
}
