// Stand-in for the PAX EMV kernel's com.pax.jemv.device.DeviceManager (holds the terminal's IDevice for the kernel).
package com.pax.jemv.device;

public class DeviceManager {
    private static final DeviceManager INSTANCE = new DeviceManager();
    private IDevice device;

    public static DeviceManager getInstance() {
        return INSTANCE;
    }

    public void setIDevice(IDevice device) {
        this.device = device;
    }

    public IDevice getIDevice() {
        return device;
    }
}
