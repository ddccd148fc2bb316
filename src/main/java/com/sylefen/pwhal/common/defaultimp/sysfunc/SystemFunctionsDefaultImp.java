/*
 * Implements the coordinator's system functions by forwarding installApp and updateOS to the
 * wrapped Hal.SystemFunctions and returning their results; restart, shutdown and the tone calls do
 * nothing, and both light calls return 0.
 */
package com.sylefen.pwhal.common.defaultimp.sysfunc;

import com.sylefen.pwhal.common.coordinator.CoordinatorContract;
import com.sylefen.pwhal.common.coordinator.Hal;

public class SystemFunctionsDefaultImp implements CoordinatorContract.SystemFunctions {

    private Hal.SystemFunctions sysFuncs;

    /**
     * sysFuncs must be non-null before installApp or updateOS is called.
     */
    public SystemFunctionsDefaultImp(Hal.SystemFunctions sysFuncs) {
        this.sysFuncs = sysFuncs;
    }

    @Override
    public void restart() {

    }

    @Override
    public void shutdown() {

    }

    @Override
    public short turnLightOn() {
        return 0;
    }

    @Override
    public short turnLightOff() {
        return 0;
    }

    @Override
    public void normalTone() {

    }

    @Override
    public void longTone() {

    }

    @Override
    public void errorTone() {

    }

    @Override
    public int installApp(String path) {
        return sysFuncs.installApp(path);
    }

    @Override
    public int updateOS(String path) {
        return sysFuncs.updateOS(path);
    }
}
