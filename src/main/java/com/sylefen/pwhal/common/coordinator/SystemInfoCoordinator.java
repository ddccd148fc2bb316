package com.sylefen.pwhal.common.coordinator;

/**
 * Logs each system information call and forwards it to systemInfoDevice. It registers itself with
 * the native side as soon as it is constructed.
 */
public class SystemInfoCoordinator extends BaseCoordinator implements CoordinatorContract.SystemInfo {

    private final CoordinatorContract.NativeSystemInfo systemInfoNative;
    private final CoordinatorContract.SystemInfo systemInfoDevice;

    public SystemInfoCoordinator(CoordinatorContract.NativeSystemInfo systemInfoNative, CoordinatorContract.SystemInfo systemInfo, String platformName) {
        TAG = SystemInfoCoordinator.class.getSimpleName();
        this.systemInfoNative = systemInfoNative;
        this.systemInfoDevice = systemInfo;
        this.platName = platformName;
        this.systemInfoNative.setJavaObj(this);
    }

    @Override
    public long getBatteryCharge() {
        logIn("getBatteryCharge");
        long ret = systemInfoDevice.getBatteryCharge();
        logOut("getBatteryCharge", ret);
        return ret;
    }

    @Override
    public String getSerialNumber() {
        logIn("getSerialNumber");
        String ret = systemInfoDevice.getSerialNumber();
        logOut("getSerialNumber", ret);
        return ret;
    }

    @Override
    public String getPartNumber() {
        logIn("getPartNumber");
        String ret = systemInfoDevice.getPartNumber();
        logOut("getPartNumber", ret);
        return ret;
    }

    @Override
    public String getModel() {
        logIn("getModel");
        String ret = systemInfoDevice.getModel();
        logOut("getModel", ret);
        return ret;
    }

    @Override
    public String getPciVersion() {
        logIn("getPciVersion");
        String ret = systemInfoDevice.getPciVersion();
        logOut("getPciVersion", ret);
        return ret;
    }

    @Override
    public String getFirmwareVersion() {
        logIn("getFirmwareVersion");
        String ret = systemInfoDevice.getFirmwareVersion();
        logOut("getFirmwareVersion", ret);
        return ret;
    }

    @Override
    public String getRadioFirmwareVersion() {
        logIn("getRadioFirmwareVersion");
        String ret = systemInfoDevice.getRadioFirmwareVersion();
        logOut("getRadioFirmwareVersion", ret);
        return ret;
    }

    @Override
    public String getEthernetMacAddress() {
        logIn("getEthernetMacAddress");
        String ret = systemInfoDevice.getEthernetMacAddress();
        logOut("getEthernetMacAddress", ret);
        return ret;
    }

    @Override
    public String getWifiMacAddress() {
        logIn("getWifiMacAddress");
        String ret = systemInfoDevice.getWifiMacAddress();
        logOut("getWifiMacAddress", ret);
        return ret;
    }

    @Override
    public String getBluetoothMacAddress() {
        logIn("getBluetoothMacAddress");
        String ret = systemInfoDevice.getBluetoothMacAddress();
        logOut("getBluetoothMacAddress", ret);
        return ret;
    }

    @Override
    public int isTerminalDocked() {
        logIn("isTerminalDocked");
        int ret = systemInfoDevice.isTerminalDocked();
        logOut("isTerminalDocked", ret);
        return ret;
    }

    @Override
    public String getModelSmartphone() {
        logIn("getModelSmartphone");
        String ret = systemInfoDevice.getModelSmartphone();
        logOut("getModelSmartphone", ret);
        return ret;
    }

    @Override
    public String getApplicationName() {
        logIn("getApplicationName");
        String ret = systemInfoDevice.getApplicationName();
        logOut("getApplicationName", ret);
        return ret;
    }

    @Override
    public String getPTID() {
        logIn("getPTID");
        String ret = systemInfoDevice.getPTID();
        logOut("getPTID", ret);
        return ret;
    }

    @Override
    public long getInternalMemorySize() {
        logIn("getInternalMemorySize");
        long ret = systemInfoDevice.getInternalMemorySize();
        logOut("getInternalMemorySize", ret);
        return ret;
    }

    @Override
    public int getConnectionStat() {
        logIn("getConnectionStat");
        int ret = systemInfoDevice.getConnectionStat();
        logOut("getConnectionStat", ret);
        return ret;
    }

    @Override
    public long getRamSize() {
        logIn("getRamSize");
        long ret = systemInfoDevice.getRamSize();
        logOut("getRamSize", ret);
        return ret;
    }

    @Override
    public long getHeapSize() {
        logIn("getHeapSize");
        long ret = systemInfoDevice.getHeapSize();
        logOut("getHeapSize", ret);
        return ret;
    }

    @Override
    public long getStackSize() {
        logIn("getStackSize");
        long ret = systemInfoDevice.getStackSize();
        logOut("getStackSize", ret);
        return ret;
    }

    @Override
    public long getFlashSize() {
        logIn("getFlashSize");
        long ret = systemInfoDevice.getFlashSize();
        logOut("getFlashSize", ret);
        return ret;
    }

    @Override
    public long hasBattery() {
        logIn("hasBattery");
        long ret = systemInfoDevice.hasBattery();
        logOut("hasBattery", ret);
        return ret;
    }

    @Override
    public long getGroup() {
        logIn("getGroup");
        long ret = systemInfoDevice.getGroup();
        logOut("getGroup", ret);
        return ret;
    }

    @Override
    public String getOsNameVersion() {
        logIn("getOsNameVersion");
        String ret = systemInfoDevice.getOsNameVersion();
        logOut("getOsNameVersion", ret);
        return ret;
    }
}
