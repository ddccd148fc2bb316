package com.sylefen.pwhal.common.defaultimp.network

import android.Manifest
import android.content.ContentValues
import android.content.Context
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.LinkProperties
import android.net.Network
import android.net.NetworkCapabilities
import android.net.Uri
import android.net.wifi.WifiManager
import android.provider.Telephony
import android.telephony.PhoneStateListener
import android.telephony.TelephonyManager

import com.sylefen.pwhal.common.coordinator.CoordinatorContract
import com.sylefen.pwhal.common.coordinator.Hal
import com.sylefen.pwhal.common.util.Util

import timber.log.Timber

/**
 * Builds the network helpers (phone state, Wi-Fi, connectivity, airplane mode, preference), hands
 * them the native network object and maps each Hal.Network call onto them. Network type codes are
 * those of Hal.Network.PWNetworkTypes: 6 Wi-Fi, 2 mobile.
 */
class NetworkUtil(private val context: Context) {

    private val phoneStateListener = PwHalPhoneStateListener(context)
    private val wifiUtil = PwHalWifiUtil()
    private val pwHalNetworkUtil = PwHalNetworkUtil(context, phoneStateListener, wifiUtil)
    private val gsmAirPlane = GsmAirPlane()
    private val setNetworkPreference = PwHalSetNetworkPreference(context, pwHalNetworkUtil)
    private val broadcastReceiver = PwHalBroadcastReceiver(wifiUtil)

    private val connectivityManager: ConnectivityManager =
        context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

    private var registered = false

    private val networkCallback = object : ConnectivityManager.NetworkCallback() {
        override fun onAvailable(network: Network) {
            pwHalNetworkUtil.sendNetPropertiesByNetwork(network)
        }

        override fun onLinkPropertiesChanged(network: Network, linkProperties: LinkProperties) {
            pwHalNetworkUtil.sendNetProperties(network, linkProperties)
            pwHalNetworkUtil.sendNetworkState(network)
        }

        override fun onLost(network: Network) {
            pwHalNetworkUtil.resetAndSendNetPropertiesByNetwork(network)
        }
    }

    fun setNativeNetwork(nativeNetworkImp: CoordinatorContract.NativeNetwork) {
        phoneStateListener.nativeNetworkImp = nativeNetworkImp
        wifiUtil.nativeNetworkImp = nativeNetworkImp
        pwHalNetworkUtil.nativeNetworkImp = nativeNetworkImp
        gsmAirPlane.nativeNetworkImp = nativeNetworkImp
    }

    fun setScan(networkType: Int, mode: Int): Int =
        if (WIFI == networkType) wifiUtil.setScanMode(context, mode) else CoordinatorContract.Constants.PWHAL_ERR

    fun setNetworkPreference(networkType: Int, timeout: Int): Int =
        setNetworkPreference.chooseNetwork(networkType, timeout)

    fun updateWifiNetwork(type: Int, ssid: String, password: String): Int =
        wifiUtil.connect(context, type, ssid, password)

    fun icmpPing(networkType: Int, ipAddress: String, dataLen: Int, timeout: Int): Int =
        pwHalNetworkUtil.icmpPing(ipAddress, dataLen, timeout)

    /**
     * The active network as a PWNetworkTypes code: Wi-Fi, mobile (GPRS), Ethernet or None.
     */
    fun getActiveNetwork(): Long {
        val capabilities = connectivityManager.activeNetwork?.let { connectivityManager.getNetworkCapabilities(it) }
        return when {
            capabilities == null -> Hal.Network.PWNetworkTypes.None
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> Hal.Network.PWNetworkTypes.WiFi
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> Hal.Network.PWNetworkTypes.GPRS
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> Hal.Network.PWNetworkTypes.Ethernet
            else -> Hal.Network.PWNetworkTypes.None
        }
    }

    /**
     * The mobile radio's generation: 2G, 3G, 4G or "0" when unknown.
     */
    fun getMtsMode(): String {
        if (!Util.checkPermission(context, Manifest.permission.READ_PHONE_STATE).permissionGranted) {
            return Hal.Network.notPermited
        }
        return when (pwHalNetworkUtil.telephonyManager.dataNetworkType) {
            TelephonyManager.NETWORK_TYPE_GPRS, TelephonyManager.NETWORK_TYPE_EDGE,
            TelephonyManager.NETWORK_TYPE_CDMA, TelephonyManager.NETWORK_TYPE_1xRTT,
            TelephonyManager.NETWORK_TYPE_GSM -> Hal.Network.mts2G
            TelephonyManager.NETWORK_TYPE_UMTS, TelephonyManager.NETWORK_TYPE_EVDO_0,
            TelephonyManager.NETWORK_TYPE_EVDO_A, TelephonyManager.NETWORK_TYPE_EVDO_B,
            TelephonyManager.NETWORK_TYPE_HSDPA, TelephonyManager.NETWORK_TYPE_HSUPA,
            TelephonyManager.NETWORK_TYPE_HSPA, TelephonyManager.NETWORK_TYPE_HSPAP,
            TelephonyManager.NETWORK_TYPE_EHRPD, TelephonyManager.NETWORK_TYPE_TD_SCDMA -> Hal.Network.mts3G
            TelephonyManager.NETWORK_TYPE_LTE, TelephonyManager.NETWORK_TYPE_IWLAN -> Hal.Network.mts4G
            else -> Hal.Network.mtsUnknown
        }
    }

    /**
     * Adds the APN and makes it the preferred one. Writing APNs needs WRITE_APN_SETTINGS, which
     * only a system app holds.
     */
    fun updateMobileNetwork(apn: String, tel1: String, authType: Int, user: String, pass: String): Int {
        if (!Util.checkPermission(context, "android.permission.WRITE_APN_SETTINGS").permissionGranted) {
            return Hal.Network.APN_MISSING_PERMISSION
        }
        val resolver = context.contentResolver
        val preferredApn = Uri.parse("content://telephony/carriers/preferapn")
        resolver.query(preferredApn, arrayOf(Telephony.Carriers.APN), null, null, null)?.use {
            if (it.moveToFirst() && apn == it.getString(0)) {
                return Hal.Network.APN_ALREADY_SELECTED
            }
        }
        val numeric = pwHalNetworkUtil.telephonyManager.simOperator ?: ""
        val values = ContentValues().apply {
            put(Telephony.Carriers.NAME, apn)
            put(Telephony.Carriers.APN, apn)
            put(Telephony.Carriers.USER, user)
            put(Telephony.Carriers.PASSWORD, pass)
            put(Telephony.Carriers.AUTH_TYPE, authType)
            put(Telephony.Carriers.NUMERIC, numeric)
            if (numeric.length > 3) {
                put(Telephony.Carriers.MCC, numeric.substring(0, 3))
                put(Telephony.Carriers.MNC, numeric.substring(3))
            }
            put(Telephony.Carriers.TYPE, "default,supl")
        }
        return try {
            val row = resolver.insert(Telephony.Carriers.CONTENT_URI, values)
                ?: return Hal.Network.APN_CREATION_FAILED
            val select = ContentValues().apply { put("apn_id", row.lastPathSegment) }
            resolver.update(preferredApn, select, null, null)
            CoordinatorContract.Constants.PWHAL_ENOERR
        } catch (e: Exception) {
            Timber.e(e)
            Hal.Network.APN_CREATION_FAILED
        }
    }

    /**
     * Power mode of the mobile radio: NetCoordPower ordinal (1 airplane on, 0 off).
     */
    fun getPowerMode(networkType: Int): Int =
        if (MOBILE == networkType) {
            if (gsmAirPlane.isAirplaneModeOn(context)) CoordinatorContract.Constants.NetCoordPower.PM_AIRPLANEON.ordinal
            else CoordinatorContract.Constants.NetCoordPower.PM_AIRPLANEOFF.ordinal
        } else CoordinatorContract.Constants.PWHAL_ERR

    fun setPowerMode(networkType: Int, mode: Int): Int =
        if (MOBILE == networkType) gsmAirPlane.setAirPlaneMode(context, mode) else CoordinatorContract.Constants.PWHAL_ERR

    /**
     * Sends the current Wi-Fi and mobile state, then follows every change until unregisterListeners.
     */
    fun registerListeners() {
        if (registered) return
        registered = true
        wifiUtil.init(context)
        phoneStateListener.setListenerEvents()
        phoneStateListener.gsmInit()
        gsmAirPlane.initGsmAirplaneListener(context)
        connectivityManager.registerDefaultNetworkCallback(networkCallback)
        context.registerReceiver(broadcastReceiver, IntentFilter().apply {
            addAction(WifiManager.WIFI_STATE_CHANGED_ACTION)
            addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION)
            addAction(WifiManager.RSSI_CHANGED_ACTION)
            addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)
        })
    }

    fun unregisterListeners() {
        if (!registered) return
        registered = false
        pwHalNetworkUtil.telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE)
        gsmAirPlane.releaseGsmAirplaneListener(context)
        connectivityManager.unregisterNetworkCallback(networkCallback)
        context.unregisterReceiver(broadcastReceiver)
    }

    companion object {
        private const val WIFI = 6
        private const val MOBILE = 2
    }
}
