/*
 * Wraps a Hal.Event device so that each listener and keyboard call is bracketed by logIn and
 * logOut, and registers itself with the native event bridge on construction. Each start, stop,
 * open or close method passes the device's int result back unchanged.
 */
package com.sylefen.pwhal.common.coordinator;

public class EventCoordinator extends BaseCoordinator implements Hal.Event {

    private final Hal.Event eventDevice;
    /**
     * Used only in the constructor, to give native code a reference to this coordinator.
     */
    private final CoordinatorContract.NativeEvent nativeEvent;


    public EventCoordinator(Hal.Event eventDevice, CoordinatorContract.NativeEvent nativeEvent, String platName) {
        // TAG and platName are inherited fields, set here before the bridge receives this object.
        TAG = EventCoordinator.class.getSimpleName();

        this.eventDevice = eventDevice;
        this.nativeEvent = nativeEvent;
        this.platName = platName;
        // This object reaches native code while the constructor is still running, so the fields
        // above are assigned first.
        this.nativeEvent.setJavaObj(this);

    }

    public int startSmartListener() {
        logIn("startSmartListener");
        int ret = this.eventDevice.startSmartListener();
        logOut("startSmartListener", ret);
        return ret;
    }

    public int stopSmartListener() {
        logIn("stopSmartListener");
        int ret = this.eventDevice.stopSmartListener();
        logOut("stopSmartListener", ret);
        return ret;
    }

    public int startMagneticListener() {
        logIn("startMagneticListener");
        int ret = this.eventDevice.startMagneticListener();
        logOut("startMagneticListener", ret);
        return ret;
    }

    public int stopMagneticListener() {
        logIn("stopMagneticListener");
        int ret = this.eventDevice.stopMagneticListener();
        logOut("stopMagneticListener", ret);
        return ret;
    }

    public int startTouchListener() {
        logIn("startTouchListener");
        int ret = this.eventDevice.startTouchListener();
        logOut("startTouchListener", ret);
        return ret;
    }

    public int stopTouchListener() {
        logIn("stopTouchListener");
        int ret = this.eventDevice.stopTouchListener();
        logOut("stopTouchListener", ret);
        return ret;
    }

    public int startKeyListener() {
        logIn("startKeyListener");
        int ret = this.eventDevice.startKeyListener();
        logOut("startKeyListener", ret);
        return ret;
    }

    public int stopKeyListener() {
        logIn("stopKeyListener");
        int ret = this.eventDevice.stopKeyListener();
        logOut("stopKeyListener", ret);
        return ret;
    }

    public int openKeyBoard() {
        logIn("openKeyBoard");
        int ret = this.eventDevice.openKeyBoard();
        logOut("openKeyBoard", ret);
        return ret;
    }

    public int closeKeyBoard() {
        logIn("closeKeyBoard");
        int ret = this.eventDevice.closeKeyBoard();
        logOut("closeKeyBoard", ret);
        return ret;
    }

    /**
     * Unlike the other methods, this call goes straight to the device with no logIn or logOut.
     * nativeEvent is itself a CallBack and can be passed here.
     */
    public void setCallBack(CallBack callBack) {
        this.eventDevice.setCallBack(callBack);
    }
}
