/*
 * Logging wrapper over a Contactless device. Each operation except initialize and setNfcListener
 * logs entry and exit through BaseCoordinator's helpers around a direct call to contactlessDevice,
 * and it returns the device's result unchanged. The constructor sets the log tag, links this
 * object to the native counterpart, records the platform name and then initializes the device.
 */
package com.sylefen.pwhal.common.coordinator;

import java.util.Locale;

/**
 * This class serves as a wrapper for the Contactless objects. See {@link BaseCoordinator} for more information.
 */
public class ContactlessCoordinator extends BaseCoordinator implements CoordinatorContract.Contactless {

    private CoordinatorContract.Contactless contactlessDevice;
    private CoordinatorContract.NativeContactless contactlessNative;

    public ContactlessCoordinator(CoordinatorContract.NativeContactless contactlessNative, CoordinatorContract.Contactless contactlessDevice, String platformName) {
        super();
        // This replaces the inherited tag before any logging, so every line from this class
        // carries its own name.
        TAG = ContactlessCoordinator.class.getSimpleName();

        this.contactlessNative = contactlessNative;
        this.contactlessDevice = contactlessDevice;
        // platName is still null while setJavaObj runs and is set only on the next line, so any
        // line logged through this object during that call shows a null platform.
        this.contactlessNative.setJavaObj(this);
        this.platName = platformName;
        // initialize runs on every construction and forwards to contactlessDevice without logging.
        initialize();
    }

    @Override
    public void setNfcListener(CoordinatorContract.NFCListener listener)
    {
        contactlessDevice.setNfcListener(listener);
    }

    @Override
    public void initialize() {
        contactlessDevice.initialize();
    }

    @Override
    public int open() {
        logIn("open");
        int ret = contactlessDevice.open();
        logOut("open",ret);
        return ret;
    }

    @Override
    public int close() {
        logIn("close");
        int ret = contactlessDevice.close();
        logOut("close",ret);
        return ret;
    }

    @Override
    public String getUID(int cardIndex) {
        // The card index is built into the function-name text instead of being passed as input, so
        // it appears inside the opening marker.
        logIn("GetUID cardIndex=" + cardIndex);
        String ret = contactlessDevice.getUID(cardIndex);
        logOut("GetUID", ret);
        return ret;
    }

    @Override
    public int detectCard(int maxNumberOfCards, long timeout)
    {
        logIn("detectCard maxNumberOfCards=" + maxNumberOfCards);
        int ret = contactlessDevice.detectCard(maxNumberOfCards, timeout);
        logOut("detectCard", ret);
        return ret;
    }

    @Override
    public boolean abortDetectCard() {
        logIn("abortDetectCard");
        boolean ret = contactlessDevice.abortDetectCard();
        logOut("abortDetectCard", ret);
        return ret;
    }

    @Override
    public int activateCard(int cardIndex) {
        // This uses the int overload, which logs the index as input=N, for example input=0.
        logIn("activateCard", cardIndex);
        int ret = contactlessDevice.activateCard(cardIndex);
        logOut("activateCard", ret);
        return ret;
    }

    @Override
    public int deactivateCard(int cardIndex) {
        logIn("deactivateCard", cardIndex);
        int ret = contactlessDevice.deactivateCard(cardIndex);
        logOut("deactivateCard", ret);
        return ret;
    }

    @Override
    public byte[] transmitAPDU(int cardIndex, byte[] apdu) {
        // new String decodes the raw APDU bytes with the platform default charset, so binary
        // commands are logged as text, not hex. A null apdu throws NullPointerException here
        // before the device is called.
        logIn(String.format(Locale.getDefault(),"TransmitAPDU cardIndex=%d, apdu=%s",cardIndex, new String(apdu)));
        byte[] ret = contactlessDevice.transmitAPDU(cardIndex,apdu);
        // A null result is logged as null and returned to the caller.
        logOut("TransmitAPDU", ret == null ? null : new String(ret));
        return ret;
    }
}
