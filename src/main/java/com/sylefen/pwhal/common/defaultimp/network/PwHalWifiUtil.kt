/*
 * Reports Wi-Fi state to the native coordinator and connects to networks on request. Readings come
 * from WifiManager and are pushed through nativeNetworkImp.infoCallback, with each group of
 * messages wrapped in CS_ENTER and CS_LEAVE calls to setCriticalSection. nativeNetworkImp must be
 * assigned and init called before anything else, because the lazy WifiManager reads the lateinit
 * context. Connecting uses network suggestions from API 29 and WifiConfiguration below it. The
 * last added network is kept in shared preferences so that it can be removed before the next one
 * is added. Scan results are delivered only after setScanMode(context, 1) arms setScan, and each
 * delivery disarms it.
 */
package com.sylefen.pwhal.common.defaultimp.network

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.SharedPreferences
import android.net.wifi.SupplicantState
import android.net.wifi.WifiConfiguration
import android.net.wifi.WifiManager
import android.net.wifi.WifiNetworkSuggestion
import android.os.Build
import android.os.RemoteException
import androidx.annotation.RequiresApi
import com.sylefen.pwhal.common.coordinator.CoordinatorContract
import com.sylefen.pwhal.common.defaultimp.network.props.NetCoordInfo
import com.sylefen.pwhal.common.defaultimp.network.props.Properties
import com.sylefen.pwhal.common.defaultimp.network.props.SignalProperties
import com.sylefen.pwhal.common.defaultimp.network.props.WifiProperties
import com.sylefen.pwhal.common.defaultimp.network.props.WifiScanProperties
import com.sylefen.pwhal.common.util.Util
import java.util.concurrent.atomic.AtomicBoolean
import timber.log.Timber

/**
 * Percent and RSSI values that stand for no reading; they match the defaults of
 * sendNetCoordWifiSignalInfo.
 */
const val wifiPercentNotAvailable = 0
const val wifiRssiNotAvailable = 99

class PwHalWifiUtil {
    companion object {
        /**
         * Preferences file and keys holding the type, SSID and passphrase of the last network
         * added successfully; saveNetwork writes them and the remove methods read them back.
         */
        val prefName = "WIFI"

        val typeKey = "WIFI_KEY"
        val ssidKey = "WIFI_SSID"
        val passKey = "WIFI_PASS"
    }


    /**
     * Receiver of every report; it must be assigned before init, or the first send throws.
     */
    lateinit var nativeNetworkImp: CoordinatorContract.NativeNetwork

    private lateinit var context: Context
    /**
     * Armed by setScanMode and consumed by scanResults, so each setScanMode(context, 1) allows one
     * delivery of scan results.
     */
    private val setScan = AtomicBoolean(false)

    /**
     * Resolved on first use from the context stored by init; touching it earlier throws because
     * context is lateinit.
     */
    private val wifiManager: WifiManager by lazy {
        context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
    }

    private val sharedPreferences: SharedPreferences by lazy {
        context.getSharedPreferences(prefName, Context.MODE_PRIVATE)
    }


    /**
     * Wraps one value in a NetCoordInfo for Wi-Fi, with infoId an enum ordinal; callers in this
     * class fill either infoInt or infoStr and leave the rest at their empty defaults.
     */
    private fun sendNetCoordWifiInfo(infoId: Int = -1, infoInt: Int = 0, infoStr: String = "", infoByteArray: ByteArray = byteArrayOf()) {
        NetCoordInfo(
            // network type id used for WiFi info
            6L.toInt(),
            infoId,
            infoInt,
            infoStr,
            infoByteArray
        ).also {
            nativeNetworkImp.infoCallback(it)
        }
    }

    private fun sendNetCoordWifiSignalInfo(pPercent: Int = 0, pRssi: Int = 99, pRssiDbm: Int = -256, pBer: Int = 99) {
        SignalProperties(
            // network type id used for WiFi info
            6L.toInt(),
            pPercent,
            pRssi,
            pRssiDbm,
            pBer
        ).also {
            nativeNetworkImp.infoCallback(it)
        }
    }

    private fun sendWifiState(osState: SupplicantState) {
        // Maps each SupplicantState to the coordinator state of the same name; any state not
        // listed falls back to WS_INVALID.
        val state = when (osState) {
            SupplicantState.DISCONNECTED -> CoordinatorContract.Constants.NetCoordWifiState.WS_DISCONNECTED
            SupplicantState.INTERFACE_DISABLED -> CoordinatorContract.Constants.NetCoordWifiState.WS_INTERFACE_DISABLED
            SupplicantState.INACTIVE -> CoordinatorContract.Constants.NetCoordWifiState.WS_INACTIVE
            SupplicantState.SCANNING -> CoordinatorContract.Constants.NetCoordWifiState.WS_SCANNING
            SupplicantState.AUTHENTICATING -> CoordinatorContract.Constants.NetCoordWifiState.WS_AUTHENTICATING
            SupplicantState.ASSOCIATING -> CoordinatorContract.Constants.NetCoordWifiState.WS_ASSOCIATING
            SupplicantState.ASSOCIATED -> CoordinatorContract.Constants.NetCoordWifiState.WS_ASSOCIATED
            SupplicantState.FOUR_WAY_HANDSHAKE -> CoordinatorContract.Constants.NetCoordWifiState.WS_FOUR_WAY_HANDSHAKE
            SupplicantState.GROUP_HANDSHAKE -> CoordinatorContract.Constants.NetCoordWifiState.WS_GROUP_HANDSHAKE
            SupplicantState.COMPLETED -> CoordinatorContract.Constants.NetCoordWifiState.WS_COMPLETED
            SupplicantState.DORMANT -> CoordinatorContract.Constants.NetCoordWifiState.WS_DORMANT
            SupplicantState.UNINITIALIZED -> CoordinatorContract.Constants.NetCoordWifiState.WS_UNINITIALIZED
            SupplicantState.INVALID -> CoordinatorContract.Constants.NetCoordWifiState.WS_INVALID
            else -> CoordinatorContract.Constants.NetCoordWifiState.WS_INVALID
        }

        // The state travels as its ordinal in infoInt under the WIFI_CONNECTION_STATE id.
        sendNetCoordWifiInfo(
            CoordinatorContract.Constants.NetCoordWifiInfoId.WIFI_CONNECTION_STATE.ordinal,
            state.ordinal
        )
    }

    private fun sendMacAddress() {
        val wifiInfo = wifiManager.connectionInfo

        // A null or blank address is replaced with a fixed all-zero address, so a non-empty string
        // is always sent.
        val mac = if (wifiInfo.macAddress.isNullOrBlank()) {
            "00:00:00:00:00:00"
        } else {
            wifiInfo.macAddress
        }

        sendNetCoordWifiInfo(infoId = CoordinatorContract.Constants.NetCoordWifiInfoId.WIFI_MAC.ordinal, infoStr = mac)
    }


    fun update() {
        // The defaults describe Wi-Fi switched off: empty SSID and BSSID, enable flag 0 and
        // INTERFACE_DISABLED.
        var wifiProperties = WifiProperties("", "")
        var wifiEnable = 0
        var supplicantState = SupplicantState.INTERFACE_DISABLED

        if (wifiManager.isWifiEnabled) {
            val wifiInfo = wifiManager.connectionInfo
            wifiEnable = 1
            supplicantState = wifiInfo.supplicantState

            // SSID and BSSID are filled only once association has completed; while connecting they
            // stay empty although the enable flag is 1.
            if (SupplicantState.COMPLETED == supplicantState) {
                val ssid = if (wifiInfo.ssid.isNullOrBlank()) {
                    ""
                } else {
                    wifiInfo.ssid
                }

                val bssid = if (wifiInfo.bssid.isNullOrBlank()) {
                    ""
                } else {
                    wifiInfo.bssid
                }
                wifiProperties = WifiProperties(ssid, bssid)
            }
        }

        // State, properties and enable flag are sent in that order as one group between CS_ENTER
        // and CS_LEAVE; the state is sent only on API 17 and later.
        nativeNetworkImp.setCriticalSection(CoordinatorContract.Constants.NetCoordCsCmd.CS_ENTER.ordinal)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            sendWifiState(supplicantState)
        }

        nativeNetworkImp.infoCallback(wifiProperties)
        sendNetCoordWifiInfo(
            infoId = CoordinatorContract.Constants.NetCoordWifiInfoId.WIFI_ENABLE.ordinal,
            infoInt = wifiEnable
        )

        nativeNetworkImp.setCriticalSection(CoordinatorContract.Constants.NetCoordCsCmd.CS_LEAVE.ordinal)
    }

    /**
     * A signalRssiDbm of -256 means no reading and gives 0 percent and RSSI 99. Otherwise
     * calculateSignalLevel yields 0 to 99, scaled onto 0 to 31 with integer division: 80 percent
     * gives 80 * 31 / 100 = 24, and the top value 99 gives 30.
     */
    fun sendSignalInfo(signalRssiDbm: Int) {
        var signalRssi = 99
        var signalPercent: Int

        if (-256 != signalRssiDbm) {
            signalPercent = WifiManager.calculateSignalLevel(signalRssiDbm, 100)
            signalRssi = signalPercent * 31 / 100
        } else {
            signalPercent = 0
        }

        nativeNetworkImp.setCriticalSection(CoordinatorContract.Constants.NetCoordCsCmd.CS_ENTER.ordinal)
        sendNetCoordWifiSignalInfo(signalPercent, signalRssi, signalRssiDbm)
        nativeNetworkImp.setCriticalSection(CoordinatorContract.Constants.NetCoordCsCmd.CS_LEAVE.ordinal)
    }

    /**
     * context must be stored first, since sendMacAddress is the first to touch the lazy
     * WifiManager.
     */
    fun init(context: Context) {
        this.context = context
        sendMacAddress()
        update()
    }

    /**
     * Returns 0 on success, and -1 when ACCESS_WIFI_STATE is missing, the mode is neither 0 nor 1,
     * or Wi-Fi is off and CHANGE_WIFI_STATE is missing. Mode 1 with Wi-Fi off only switches Wi-Fi
     * on and starts no scan; the flag is armed on either success path. Mode 0 just disarms it.
     */
    fun setScanMode(context: Context, mode: Int): Int {
        var rc = -1

        if (Util.checkPermission(context, Manifest.permission.ACCESS_WIFI_STATE).permissionGranted) {
            if (1 == mode) {
                if (!wifiManager.isWifiEnabled &&
                    Util.checkPermission(context, Manifest.permission.CHANGE_WIFI_STATE).permissionGranted
                ) {
                    wifiManager.isWifiEnabled = true
                    rc = 0
                } else if (wifiManager.isWifiEnabled) {
                    wifiManager.startScan()
                    rc = 0
                }
                if (rc == 0) {
                    setScan.set(true)
                }
            } else if (mode == 0) {
                setScan.set(false)
                rc = 0
            }
        }

        return rc
    }

    @Suppress("DEPRECATION")
    fun scanResults(context: Context) {
        // Does nothing unless armed; an empty scan list still sends an empty array of size 0.
        if (setScan.get()) {
            val wifiManager =
                context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
            val scanResults = wifiManager.scanResults
            val wifiPropertiesArray = ArrayList<Properties>()
            var id: Int

            id = 0

            // Entries are numbered from 0 in the order WifiManager returns them, and each level
            // gets the same percent and 0-to-31 scaling as sendSignalInfo.
            for (scanResult in scanResults) {
                val signalPercent = WifiManager.calculateSignalLevel(scanResult.level, 100)
                val signalRssi = signalPercent * 31 / 100

                WifiScanProperties(
                    id++,
                    scanResult.SSID,
                    scanResult.BSSID,
                    scanResult.capabilities,
                    scanResult.frequency,
                    signalPercent,
                    signalRssi
                ).also {
                    wifiPropertiesArray.add(it)
                }
            }

            nativeNetworkImp.setCriticalSection(CoordinatorContract.Constants.NetCoordCsCmd.CS_ENTER.ordinal)
            wifiPropertiesArray.toTypedArray().also {
                nativeNetworkImp.infoCallbackArray(it, wifiPropertiesArray.size)
            }

            nativeNetworkImp.setCriticalSection(CoordinatorContract.Constants.NetCoordCsCmd.CS_LEAVE.ordinal)
            // Disarmed after sending, so a further delivery needs another setScanMode(context, 1).
            setScan.set(false)
        }
    }

    /**
     * A RemoteException is only logged, so callers carry on either way.
     */
    @SuppressLint("MissingPermission")
    private fun wifiDisconnect() {
        try {
            Timber.e("Disconnecting network...")
            wifiManager.disconnect()
        } catch (e: RemoteException) {
            Timber.e("Disconnection failed ignoring...")
        }
    }

    /**
     * Returns a suggestion only for the four WPA and WPA2 types, each given the passphrase as a
     * WPA2 passphrase and marked as a hidden SSID; any other type, open networks included, yields
     * null.
     */
    @RequiresApi(Build.VERSION_CODES.Q)
    private fun wifiConfigure(type: Int, ssid: String, pass: String): WifiNetworkSuggestion? {
        var rc = -1
        val wifiConfBuilder = WifiNetworkSuggestion.Builder()

        wifiConfBuilder.setSsid(ssid)

        if (type == CoordinatorContract.Constants.NetCoordWifiSecurity.wsmWpaTkip.ordinal ||
            type == CoordinatorContract.Constants.NetCoordWifiSecurity.wsmWpaAes.ordinal ||
            type == CoordinatorContract.Constants.NetCoordWifiSecurity.wsmWpa2Tkip.ordinal ||
            type == CoordinatorContract.Constants.NetCoordWifiSecurity.wsmWpa2Aes.ordinal
        ) {
            wifiConfBuilder.setIsHiddenSsid(true)
            wifiConfBuilder.setWpa2Passphrase(pass)

            rc = 0
        }

        return if (rc == 0) {
            wifiConfBuilder.build()
        } else {
            null
        }
    }

    /**
     * Rebuilds the suggestion from the stored type, SSID and passphrase so it can be passed to
     * removeNetworkSuggestions, whose result is only logged. With no stored SSID nothing is
     * removed, but Wi-Fi is disconnected in every case.
     */
    @RequiresApi(Build.VERSION_CODES.Q)
    private fun removeSavedNetwork() {
        val lastSsid = sharedPreferences.getString(ssidKey, "") ?: ""

        if (!lastSsid.isBlank()) {
            val lastType = sharedPreferences.getInt(typeKey, -1)
            val lastPass = sharedPreferences.getString(passKey, "") ?: ""

            wifiConfigure(lastType, lastSsid, lastPass)?.also {
                val removeRc = wifiManager.removeNetworkSuggestions(arrayListOf(it))
                Timber.e("Remove rc = $removeRc ...")
            }
        }

        wifiDisconnect()
    }

    /**
     * Returns 0 only when the suggestion is accepted with STATUS_NETWORK_SUGGESTIONS_SUCCESS,
     * otherwise -1. An unsupported type returns -1 before the stored network is touched; otherwise
     * the stored network is removed before the new one is added.
     */
    @RequiresApi(Build.VERSION_CODES.Q)
    private fun addNetwork(type: Int, ssid: String, pass: String): Int {
        var rc = -1

        wifiConfigure(type, ssid, pass)?.let { wifiConf ->
            removeSavedNetwork()

            val addNetworkRc = wifiManager.addNetworkSuggestions(arrayListOf(wifiConf))

            if (addNetworkRc == WifiManager.STATUS_NETWORK_SUGGESTIONS_SUCCESS) {
                rc = 0
            }
        }

        return rc
    }

    /**
     * True only when both fine location and Wi-Fi state permissions are granted; missing ones are
     * logged.
     */
    @SuppressLint("MissingPermission")
    @Suppress("DEPRECATION")
    private fun checkWifiListPermission(context: Context): Boolean {
        val permissionResult = Util.checkPermissions(
            context, arrayListOf(
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_WIFI_STATE
            )
        )

        if (!permissionResult.permissionGranted) {
            permissionResult.logPermissions("<Could not setup WiFi network due to missing permissions:>")
        }

        return permissionResult.permissionGranted
    }

    /**
     * Returns the id of the configured network matching ssid, or -1 when none matches, the name is
     * blank, a permission is missing or the listing throws. configuredNetworks is polled up to ten
     * times, 100 ms apart, until it is non-empty, so a call can block for about one second; if
     * several entries match, the last one wins.
     */
    @SuppressLint("MissingPermission")
    @Suppress("DEPRECATION")
    private fun findNetworkId(context: Context, ssid: String): Int {
        var id = -1

        if (checkWifiListPermission(context) && !ssid.isBlank()) {
            try {
                var list = emptyList<WifiConfiguration>()

                for (i in 0..9) {
                    list = wifiManager.configuredNetworks ?: listOf()

                    if (list.isNotEmpty()) {
                        break
                    } else {
                        Timber.e("List network retry $i ...")
                        Thread.sleep(100)
                    }
                }

                list.forEach {
                    // Configured SSIDs are stored wrapped in double quotes, hence the quoted
                    // comparison.
                    if (it != null && !it.SSID.isNullOrBlank() && it.SSID == "\"$ssid\"") {
                        id = it.networkId
                    }
                }
            } catch (e: RemoteException) {
                Timber.e("List network Remote exception...")
            } catch (n: NullPointerException) {
                Timber.e("List network null pointer exception...")
                Timber.e(n)
            }
        }

        return id
    }

    /**
     * Returns true when nothing was stored or found, or when the network was removed and a second
     * lookup no longer finds it; returns false when removal failed or the network is still listed.
     * Wi-Fi is disconnected in every case.
     */
    @SuppressLint("MissingPermission")
    @Suppress("DEPRECATION")
    private fun removeSavedNetworkLegacy(context: Context): Boolean {
        var isRemoved = true
        val lastSsid = sharedPreferences.getString(ssidKey, "") ?: ""
        val id = findNetworkId(context, lastSsid)

        if (id >= 0) {
            try {
                Timber.e("Removing last network $lastSsid...")
                isRemoved = wifiManager.removeNetwork(id)

                if (isRemoved && (findNetworkId(context, lastSsid) >= 0)) {
                    isRemoved = false
                }
            } catch (e: RemoteException) {
                isRemoved = false
            }
        }

        if (!isRemoved) {
            Timber.e("Remove network failed...")
        }

        wifiDisconnect()

        return isRemoved
    }

    /**
     * Supports open networks and the four WPA and WPA2 types, quoting SSID and pre-shared key as
     * WifiConfiguration expects for text values. The stored network is removed, ignoring the
     * result, before the type is checked, so an unsupported type still drops it and returns -1. A
     * negative id from addNetwork is mapped to -1.
     */
    @SuppressLint("MissingPermission")
    @Suppress("DEPRECATION")
    private fun addNetworkLegacy(context: Context, type: Int, ssid: String, pass: String): Int {
        var rc = -1
        val wifiConf = WifiConfiguration()

        removeSavedNetworkLegacy(context)

        wifiConf.SSID = "\"$ssid\""
        wifiConf.hiddenSSID = true

        if (type == CoordinatorContract.Constants.NetCoordWifiSecurity.wsmNoSecurity.ordinal) {
            wifiConf.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE)
            rc = 0
        } else if (type == CoordinatorContract.Constants.NetCoordWifiSecurity.wsmWpaTkip.ordinal ||
            type == CoordinatorContract.Constants.NetCoordWifiSecurity.wsmWpaAes.ordinal ||
            type == CoordinatorContract.Constants.NetCoordWifiSecurity.wsmWpa2Tkip.ordinal ||
            type == CoordinatorContract.Constants.NetCoordWifiSecurity.wsmWpa2Aes.ordinal
        ) {
            wifiConf.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK)
            wifiConf.preSharedKey = "\"$pass\""
            rc = 0
        }

        if (rc == 0) {
            Timber.e("Adding network $ssid...")
            if (wifiManager.addNetwork(wifiConf) >= 0) {
                rc = 0
            } else {
                rc = -1
            }
        }

        return rc
    }

    /**
     * apply writes asynchronously; the remove methods read these values back on the next connect.
     */
    private fun saveNetwork(type: Int, ssid: String, pass: String) {
        val editor = sharedPreferences.edit()

        Timber.e("Saving network $ssid...")
        editor.putInt(typeKey, type)
        editor.putString(ssidKey, ssid)
        editor.putString(passKey, pass)
        editor.apply()
    }

    /**
     * Returns 0 when the network is added or already connected, and -1 when Wi-Fi is off on API 29
     * and later, when CHANGE_WIFI_STATE is missing or when adding fails. The network is saved only
     * after a successful add.
     */
    fun connect(context: Context, type: Int, ssid: String, pass: String): Int {
        var rc = 0

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && !wifiManager.isWifiEnabled) {
            rc = -1
        } else {
            val wifiInfo = wifiManager.connectionInfo

            // The reported SSID usually comes wrapped in quotes, so the check accepts the requested
            // name either quoted or bare. When it matches, nothing is added,
            // saved or rescanned.
            if (SupplicantState.COMPLETED == wifiInfo.supplicantState &&
                !wifiInfo.ssid.isNullOrBlank() && (wifiInfo.ssid == "\"$ssid\"" || wifiInfo.ssid == ssid)
            ) {
                Timber.e("Network already connected: $ssid...")
            } else if (Util.checkPermission(context, Manifest.permission.CHANGE_WIFI_STATE).permissionGranted) {
                val addNetworkRc: Int

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    addNetworkRc = addNetwork(type, ssid, pass)
                } else {
                    addNetworkRc = addNetworkLegacy(context, type, ssid, pass)
                }

                rc = addNetworkRc

                if (addNetworkRc == 0) {
                    saveNetwork(type, ssid, pass)
                }

                // Arming and at once disarming scan mode enables Wi-Fi or starts a scan, but
                // leaves setScan false, so scanResults sends nothing for it; update then reports
                // the new state.
                setScanMode(context, 1)
                setScanMode(context, 0)

                update()
            } else {
                rc = -1
            }
        }

        return rc
    }
}
