/*
 * Switches the data connection between Wi-Fi and mobile data through PwHalNetworkUtil.
 * chooseNetwork is the entry point: below API level 29 it toggles the radios, and from 29 on it
 * files a NetworkRequest and waits until the inner NetworkCallback binds the process to the
 * granted network. The requesting thread raises and polls the waitNetworkChange flag, and the
 * callback clears it in onAvailable. Only the latest request's callback stays registered. Every
 * step is skipped when pwHalNetworkUtil is null.
 */
package com.sylefen.pwhal.common.defaultimp.network

import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.content.Context
import android.net.ConnectivityManager
import android.net.LinkProperties
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.os.Build

import com.sylefen.pwhal.common.util.Util

import java.util.concurrent.atomic.AtomicBoolean

import timber.log.Timber

public class PwHalSetNetworkPreference(private val context: Context, private val pwHalNetworkUtil: PwHalNetworkUtil?) {

    companion object {
        val TAG: String = PwHalSetNetworkPreference::class.java.simpleName
    }

    /**
     * Shared between the polling caller and the callback; true means a filed request is still
     * waiting for onAvailable.
     */
    private val waitNetworkChange = AtomicBoolean(false)

    /**
     * The callback of the last network request; it is released before the next request is made.
     */
    private var networkCallback: NetworkCallback? = null

    private fun setWifiEnable(enable: Boolean) {
        pwHalNetworkUtil?.let {
            it.wifiManager.apply {
                Timber.e("Wifi state change: $enable")
                this.isWifiEnabled = enable
            }
        }
    }

    /**
     * Acts only on API level 26 and later and only with MODIFY_PHONE_STATE; without that
     * permission the refusal is logged, yet gsmInit still runs.
     */
    private fun setGsmEnable(enable: Boolean) {
        if (pwHalNetworkUtil != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val phoneStateListener = pwHalNetworkUtil.getPhoneStateListener()

                pwHalNetworkUtil.telephonyManager.apply {
                    Util.checkPermission(context, "android.permission.MODIFY_PHONE_STATE").also { modify ->
                        if (modify.permissionGranted) {
                            setDataEnabled(enable)
                        } else {
                            modify.logPermissions("<Could not enable Data due to missing permission:>")
                        }
                    }
                }

                // Re-initialise the phone state listener after the data state change
                phoneStateListener.gsmInit()
            }
        }
    }

    // Returns 21001 when mobile data is requested but disabled, 0 otherwise
    private fun checkNetState(netType: Int): Int {
        var rc = 0

        if (pwHalNetworkUtil != null) {
            // Only mobile data is checked; Wi-Fi, other types and API levels below 26 always yield
            // 0.
            if (2 == netType) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    pwHalNetworkUtil.telephonyManager.apply {
                        if (isDataEnabled.not()) {
                            rc = 21001
                        }
                    }
                }
            }
        }

        return rc
    }

    /**
     * Returns when onAvailable clears the flag or after timeout ms, polling every 100 ms: a
     * timeout of 1000 allows about ten polls, and 0 or less returns at once.
     */
    private fun waitBindNetwork(timeout: Int) {
        if (timeout > 0) {
            val expirationTime = System.currentTimeMillis() + timeout
            //WAIT FOR network change to be triggered
            while (waitNetworkChange.get() && expirationTime > System.currentTimeMillis()) {
                Timber.d("<Waiting network change...>")
                Thread.sleep(100)
            }
        }
    }

    /**
     * No request is filed when the asked type is already current or is -1; a type other than 6 or
     * 2 still gets a request with only the internet capability and no transport.
     */
    @SuppressLint("ObsoleteSdkInt")
    @TargetApi(Build.VERSION_CODES.P)
    private fun bindNetwork(netType: Int, timeout : Int): Int {

        // Request a new Network
        if (pwHalNetworkUtil != null && !pwHalNetworkUtil.isCurrentNetwork(netType) && -1 != netType) {
            pwHalNetworkUtil.connectivityManager().apply {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    // The system gives up the request after 30000 ms; the caller's timeout only
                    // bounds how long this thread waits.
                    val NETWORK_REQUEST_TIMEOUT = 30000
                    NetworkRequest.Builder().apply {
                        addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                        if (6 == netType) {
                            setWifiEnable(true)
                            addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                        } else if (2 == netType) {
                            setGsmEnable(true)
                            addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
                        }
                        // Release the previous request, so its callback no longer rebinds the
                        // process or clears the flag. After onUnavailable the system has already
                        // released it and unregistering throws IllegalArgumentException.
                        networkCallback?.let { try { unregisterNetworkCallback(it) } catch (e: IllegalArgumentException) {} }
                        // Raised before requestNetwork, so an onAvailable that arrives at once
                        // cannot be overwritten by a later set(true).
                        waitNetworkChange.set(true)
                        networkCallback = NetworkCallback(pwHalNetworkUtil).also { requestNetwork(build(), it, NETWORK_REQUEST_TIMEOUT) }
                        //WAIT FOR network change to be triggered
                        waitBindNetwork(timeout)
                    }
                }
            }
        }

        // Checked after waiting, so a mobile-data request with data disabled returns 21001 even
        // though the request was filed.
        return checkNetState(netType)
    }

    /**
     * Changes the connection by switching the radios on or off.
     */
    private fun changeNetwork(netType: Int) {
        // Wi-Fi is switched on without touching mobile data; for mobile data, Wi-Fi is switched
        // off first. Other types change nothing.
        if (pwHalNetworkUtil != null) {
            if (6 == netType) {
                setWifiEnable(true)
            }
            else if (2 == netType) {
                setWifiEnable(false)
                setGsmEnable(true)
            }
        }
    }

    /**
     * @param netType 6 for Wi-Fi, 2 for mobile data, -1 for none
     * @return 0 If the network was set, 21001 if mobile data is disabled
     */
    public fun chooseNetwork(netType: Int, timeout : Int): Int {
        var rc = 0
        // Below API 29 the result is always 0 and timeout is unused.
        if (Build.VERSION.SDK_INT < 29 ) {
            changeNetwork(netType)
        } else {
            rc = bindNetwork(netType, timeout)
        }
        return rc
    }

    /**
     * Used to disconnect network
     */
    public fun disconnectNetwork(netType: Int) {
        // Any type other than 6 or 2 does nothing; dropping mobile data falls back to Wi-Fi with
        // timeout 0, so nothing waits for the bind.
        if (6 == netType) {
            setWifiEnable(false)
        } else if (2 == netType) {
            setGsmEnable(false)
            // fall back to Wi-Fi
            chooseNetwork(6, 0)
        }
    }

    /**
     * Its constructor parameter shadows the outer pwHalNetworkUtil but receives the same instance
     * from bindNetwork.
     */
    private inner class NetworkCallback constructor(val pwHalNetworkUtil: PwHalNetworkUtil?) : ConnectivityManager.NetworkCallback() {
        override fun onLinkPropertiesChanged(network: Network, linkProperties: LinkProperties) {
            super.onLinkPropertiesChanged(network, linkProperties)
            pwHalNetworkUtil?.let {
                it.sendNetProperties(network, linkProperties)
                it.sendNetworkState(network)
            }
        }

        override fun onAvailable(network: Network) {
            super.onAvailable(network)
            if (pwHalNetworkUtil != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                pwHalNetworkUtil.connectivityManager().apply {
                    // Binding comes before clearing the flag, so when waitBindNetwork returns the
                    // process already uses the granted network; below API 23 onAvailable does
                    // nothing.
                    bindProcessToNetwork(network)
                    waitNetworkChange.set(false)
                }
            }
        }
    }
}
