/*
 * Answers the coordinator's system-info queries from two sources. Phone-level values such as
 * connection state, model, OS name, storage sizes and the PTID come from SystemInfoUtil. Terminal
 * hardware values such as firmware, MAC addresses, battery, docking, part and serial numbers come
 * from the Hal.SystemInfo device. Application name, RAM, heap, stack, group and battery presence
 * return fixed empty or zero values. Nothing is cached; each call asks its source again.
 */
package com.sylefen.pwhal.common.defaultimp.sysinfo;

import com.sylefen.pwhal.common.coordinator.CoordinatorContract;
import com.sylefen.pwhal.common.coordinator.Hal;

public class SysInfoDefaultImp implements CoordinatorContract.SystemInfo {

    private Hal.SystemInfo deviceSystemInfo;
    private SystemInfoUtil systemInfoUtil;

    public SysInfoDefaultImp(Hal.SystemInfo deviceSystemInfo, SystemInfoUtil systemInfoUtil) {
        this.deviceSystemInfo = deviceSystemInfo;
        this.systemInfoUtil = systemInfoUtil;
    }

    @Override
    public int getConnectionStat() {
        // 1 when an active network is connected, else 0.
        return systemInfoUtil.getConnectionStat();
    }

    @Override
    public String getModelSmartphone() {
        // Brand and model joined with hyphens instead of spaces.
        return systemInfoUtil.getPhoneModelWithBrand();
    }

    @Override
    public String getOsNameVersion() {
        return systemInfoUtil.getOSVersion();
    }

    @Override
    public String getApplicationName() {
        return "";
    }

    @Override
    public long getRamSize() {
        return 0L;
    }

    @Override
    public long getFlashSize() {
        // External storage capacity in bytes, 0 when external storage is not mounted.
        return systemInfoUtil.getFlashSize();
    }

    @Override
    public long getInternalMemorySize() {
        return systemInfoUtil.getInternalMemorySize();
    }

    @Override
    public long getHeapSize() {
        return 0L;
    }

    @Override
    public long getStackSize() {
        return 0L;
    }

    @Override
    public long getGroup() {
        return 0L;
    }

    @Override
    public String getPTID() {
        // The PTID is the serial number from SystemInfoUtil, which on API 27 and later is a
        // generated device ID.
        return systemInfoUtil.getPid();
    }

    @Override
    public long hasBattery() {
        return 0L;
    }

    @Override
    public String getFirmwareVersion() {
        return deviceSystemInfo.getFirmwareVersion();
    }

    @Override
    public String getModel() {
        return deviceSystemInfo.getModel();
    }

    @Override
    public long getBatteryCharge() {
        return deviceSystemInfo.getBatteryCharge();
    }

    @Override
    public int isTerminalDocked() {
        return deviceSystemInfo.isTerminalDocked();
    }

    @Override
    public String getWifiMacAddress() {
        return deviceSystemInfo.getWifiMacAddress();
    }

    @Override
    public String getEthernetMacAddress() {
        return deviceSystemInfo.getEthernetMacAddress();
    }

    @Override
    public String getBluetoothMacAddress() {
        return deviceSystemInfo.getBluetoothMacAddress();
    }

    @Override
    public String getPciVersion() {
        return deviceSystemInfo.getPciVersion();
    }

    @Override
    public String getRadioFirmwareVersion() {
        return deviceSystemInfo.getRadioFirmwareVersion();
    }

    @Override
    public String getPartNumber() {
        return deviceSystemInfo.getPartNumber();
    }

    @Override
    public String getSerialNumber() {
        return deviceSystemInfo.getSerialNumber();
    }
}
