/*
 * Reports terminal identity and state for the Hal.SystemInfo contract, returning a fixed model
 * name and empty strings for the values it does not read. Serial number, battery charge and dock
 * state come from the injected SystemInfoUtil. The part number is read from the device's ISys
 * module, and the Bluetooth MAC address from Android's default Bluetooth adapter.
 */
package com.sylefen.pwhal.pax.a920

import android.bluetooth.BluetoothAdapter
import android.content.Context

import com.sylefen.pwhal.common.coordinator.Hal
import com.sylefen.pwhal.common.defaultimp.sysinfo.SystemInfoUtil
import com.sylefen.pwhal.pax.a920.util.DeviceProvider
import com.pax.dal.IDAL
import com.pax.dal.ISys

import timber.log.Timber

class SystemInfoPaxA920Impl(
        private val context: Context,
        val systemInfoUtil: SystemInfoUtil
) : Hal.SystemInfo {

    companion object {
        private val TAG = SystemInfoPaxA920Impl::class.java.simpleName
    }

    override fun getModel(): String {
        return "A920"
    }

    override fun getSerialNumber(): String {
        return systemInfoUtil.serialNumber
    }

    /**
     * Any exception while reaching the device's sys module is logged and leaves the result as the
     * empty string, so callers get "" rather than an error.
     */
    override fun getPartNumber(): String {
        var partNumber = ""
        try {
            val a920Device = DeviceProvider.getInstance()
            val idal: IDAL = a920Device.dal!!
            val isys: ISys = idal.sys
            partNumber = isys.pn
        } catch (e: Exception) {
            Timber.e(e)
        }
        return partNumber
    }

    override fun getPciVersion(): String {
        return ""
    }

    override fun getFirmwareVersion(): String {
        return ""
    }

    override fun getWifiMacAddress(): String {
        return ""
    }

    override fun getEthernetMacAddress(): String {
        return ""
    }

    override fun getRadioFirmwareVersion(): String {
        return ""
    }

    override fun getBluetoothMacAddress(): String {
        val bluetoothAdapter: BluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
        return bluetoothAdapter.address
    }

    override fun getBatteryCharge(): Long {
        return systemInfoUtil.batteryCharge.toLong()
    }

    override fun isTerminalDocked(): Int {
        return systemInfoUtil.isDocked().toInt()
    }

}
