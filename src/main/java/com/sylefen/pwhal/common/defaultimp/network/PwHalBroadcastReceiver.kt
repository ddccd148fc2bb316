/*
 * Forwards Android Wi-Fi broadcasts to PwHalWifiUtil and defines the signal value used when a
 * broadcast carries none.
 */
package com.sylefen.pwhal.common.defaultimp.network

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.wifi.WifiManager

/**
 * -128 shifted left once, that is -256. It is passed on as the signal when RSSI_CHANGED_ACTION
 * lacks EXTRA_NEW_RSSI.
 */
const val wifiDbmNotAvailable = -128 shl 1

/**
 * Passes the system's Wi-Fi broadcasts on to PwHalWifiUtil: state changes, signal changes and
 * finished scans.
 */
class PwHalBroadcastReceiver(private val pwHalWifiUtil: PwHalWifiUtil) : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        when (intent.action) {
            // State and connectivity changes both trigger the same full update; actions not listed
            // are ignored.
            WifiManager.WIFI_STATE_CHANGED_ACTION,
            WifiManager.NETWORK_STATE_CHANGED_ACTION -> pwHalWifiUtil.update()
            WifiManager.RSSI_CHANGED_ACTION ->
                pwHalWifiUtil.sendSignalInfo(intent.getIntExtra(WifiManager.EXTRA_NEW_RSSI, wifiDbmNotAvailable))
            WifiManager.SCAN_RESULTS_AVAILABLE_ACTION -> pwHalWifiUtil.scanResults(context)
        }
    }
}
