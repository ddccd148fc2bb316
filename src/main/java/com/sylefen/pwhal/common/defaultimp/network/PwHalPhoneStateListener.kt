/*
 * Bridges Android telephony events to a native network coordinator: it registers itself with
 * TelephonyManager, turns modem, SIM, registration, data-connection, signal and cell data into
 * property objects, and hands each one to nativeNetworkImp.infoCallback. Most enum results are
 * sent as ordinals, so reordering those enums changes the integers the native side receives. Every
 * public entry point brackets its callbacks with CS_ENTER and CS_LEAVE, while the private send
 * helpers never do, so callers must supply that bracket. nativeNetworkImp must be assigned before
 * gsmInit or setListenerEvents runs, since any callback touches it. Missing permissions lead to
 * placeholder strings or fixed values rather than skipped reports.
 */
package com.sylefen.pwhal.common.defaultimp.network

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import android.telephony.CellLocation
import android.telephony.CellSignalStrengthLte
import android.telephony.CellSignalStrengthWcdma
import android.telephony.PhoneStateListener
import android.telephony.ServiceState
import android.telephony.SignalStrength
import android.telephony.SubscriptionManager
import android.telephony.TelephonyManager
import android.telephony.gsm.GsmCellLocation

import com.sylefen.pwhal.common.coordinator.CoordinatorContract.NativeNetwork
import com.sylefen.pwhal.common.coordinator.CoordinatorContract.Constants.NetCoordCsCmd
import com.sylefen.pwhal.common.coordinator.CoordinatorContract.Constants.NetCoordDataState
import com.sylefen.pwhal.common.coordinator.CoordinatorContract.Constants.NetCoordGsmInfoId
import com.sylefen.pwhal.common.coordinator.CoordinatorContract.Constants.NetCoordMtsModeId
import com.sylefen.pwhal.common.coordinator.CoordinatorContract.Constants.NetCoordServiceState
import com.sylefen.pwhal.common.coordinator.CoordinatorContract.Constants.NetCoordSimState
import com.sylefen.pwhal.common.defaultimp.network.props.CellProperties
import com.sylefen.pwhal.common.defaultimp.network.props.GsmModemProperties
import com.sylefen.pwhal.common.defaultimp.network.props.NetCoordInfo
import com.sylefen.pwhal.common.defaultimp.network.props.RegisterProperties
import com.sylefen.pwhal.common.defaultimp.network.props.SignalProperties
import com.sylefen.pwhal.common.defaultimp.network.props.SimProperties
import com.sylefen.pwhal.common.util.Util

import timber.log.Timber

/**
 * Extends the deprecated PhoneStateListener, so updates arrive only for the event mask passed to
 * telephonyManager.listen in setListenerEvents.
 */
class PwHalPhoneStateListener(val context: Context) : PhoneStateListener() {
    /**
     * Sink for every report; reading it before assignment throws
     * UninitializedPropertyAccessException.
     */
    lateinit var nativeNetworkImp: NativeNetwork
    private val telephonyManager =
        context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager

    /**
     * Wraps one generic info item, selected by infoId, in NetCoordInfo with a fixed leading 2;
     * only sendConnectionState uses it, passing the id and an int.
     */
    private fun sendNetCoordGsmInfo(
        infoId: Int = -1,
        infoInt: Int = 0,
        infoStr: String = "",
        infoByteArray: ByteArray = ByteArray(0)
    ) {
        nativeNetworkImp.infoCallback(
            NetCoordInfo(
                2,
                infoId,
                infoInt,
                infoStr,
                infoByteArray
            )
        )
    }

    /**
     * The defaults of rssi 99, -113 dBm and ber 99 match the initial values in
     * onSignalStrengthsChanged, though that method starts percent at -1 rather than 0.
     */
    private fun sendNetCoordGsmSignalInfo(
        pPercent: Int = 0,
        pRssi: Int = 99,
        pRssiDbm: Int = -113,
        pBer: Int = 99
    ) {
        nativeNetworkImp.infoCallback(
            SignalProperties(
                2,
                pPercent,
                pRssi,
                pRssiDbm,
                pBer
            )
        )
    }

    /**
     * Buckets the current radio type into coordinator modes; any type not listed, such as NR or
     * CDMA types, yields MTS_UNKNOWN.
     */
    private fun mapMtsMode() = when (telephonyManager.networkType) {
        TelephonyManager.NETWORK_TYPE_GPRS
        -> NetCoordMtsModeId.MTS_2G5.ordinal
        TelephonyManager.NETWORK_TYPE_EDGE
        -> NetCoordMtsModeId.MTS_2G75.ordinal
        TelephonyManager.NETWORK_TYPE_UMTS
        -> NetCoordMtsModeId.MTS_3G.ordinal
        TelephonyManager.NETWORK_TYPE_HSPA
        -> NetCoordMtsModeId.MTS_3G5.ordinal
        TelephonyManager.NETWORK_TYPE_HSDPA,
        TelephonyManager.NETWORK_TYPE_HSUPA,
        TelephonyManager.NETWORK_TYPE_HSPAP
        -> NetCoordMtsModeId.MTS_3G75.ordinal
        TelephonyManager.NETWORK_TYPE_LTE
        -> NetCoordMtsModeId.MTS_4G.ordinal
        else -> NetCoordMtsModeId.MTS_UNKNOWN.ordinal
    }

    /**
     * Sends one GsmModemProperties holding the radio firmware version and the IMEI.
     */
    @SuppressLint("HardwareIds")
    private fun sendMdmInfo() {
        val permissionResult =
            Util.checkPermission(context, Manifest.permission.READ_PHONE_STATE)
        val version: String
        val imei: String
        if (permissionResult.permissionGranted) {
            // A null or blank radio version is sent as an empty string.
            version = if (!Build.getRadioVersion().isNullOrBlank()) {
                Build.getRadioVersion()
            } else {
                ""
            }
            // The IMEI is read only on API levels 26 to 28; on Q and later, and below O, it is
            // logged and sent as NOT_SUPPORTED.
            imei = if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) && (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q)
            ) {
                if (!telephonyManager.imei.isNullOrBlank()) {
                    telephonyManager.imei
                } else "NOT_SUPPORTED"
            } else {
                Timber.e("<Cant get Imei>")
                "NOT_SUPPORTED"
            }
        } else {
            // Without READ_PHONE_STATE both fields become NOT_PERMITED.
            permissionResult.logPermissions("<Cound not get MdmInfo due to missing permission:>")
            version = "NOT_PERMITED"
            imei = "NOT_PERMITED"
        }
        nativeNetworkImp.infoCallback(GsmModemProperties(version, imei))
    }

    /**
     * Pairs an ICCID with the slot index it was read from.
     */
    data class SimInfo(
        val iccId: String,
        val slot: Int
    )

    /**
     * Returns the first non-blank ICCID found, or the default ICCID with slot 0 when permission is
     * missing or nothing is found.
     */
    @SuppressLint("MissingPermission")
    private fun getIccId(): SimInfo {
        val iccIdList = mutableListOf<SimInfo>()
        val iccID = "0000000000000000"
        val permissionResult =
            Util.checkPermission(context, Manifest.permission.READ_PHONE_STATE)
        if (permissionResult.permissionGranted) {
            // On Q and later ICCIDs come from active subscriptions in list order, so the first
            // usable one wins; older versions read the single SIM serial and assume slot 0.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                (context.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE) as SubscriptionManager?)?.let {
                    for (info in it.activeSubscriptionInfoList.orEmpty()) {
                        val slot = info.simSlotIndex
                        if (!info.iccId.isNullOrBlank()) {
                            iccIdList.add(SimInfo(info.iccId, info.simSlotIndex))
                        }
                    }
                }
            } else {
                if (!telephonyManager.simSerialNumber.isNullOrBlank()) {
                    iccIdList.add(SimInfo(telephonyManager.simSerialNumber,0))
                }
            }
        } else {
            permissionResult.logPermissions("<Cound not get IccId due to missing permission:>")
            iccIdList.add(SimInfo(iccID, 0))
        }
        return if (iccIdList.isEmpty()) {
            SimInfo(iccID, 0)
        } else {
            iccIdList.first()
        }
    }

    @SuppressLint("HardwareIds")
    private fun sendSimInfo() {
        // These defaults survive when the SIM state matches no branch below, giving SIM_UNKNOWN
        // with the default ICCID.
        var simStatus = NetCoordSimState.SIM_UNKNOWN
        var iccID = "0000000000000000"
        var slot = 0
        val permissionResult =
            Util.checkPermission(context, Manifest.permission.READ_PHONE_STATE)
        if (permissionResult.permissionGranted) {
            // The when is a statement without else, so any other simState code leaves simStatus at
            // SIM_UNKNOWN.
            when (telephonyManager.simState) {
                TelephonyManager.SIM_STATE_ABSENT -> simStatus =
                    NetCoordSimState.SIM_ABSENT

                TelephonyManager.SIM_STATE_READY -> simStatus =
                    NetCoordSimState.SIM_READY

                TelephonyManager.SIM_STATE_PIN_REQUIRED -> simStatus =
                    NetCoordSimState.SIM_PIN

                TelephonyManager.SIM_STATE_PUK_REQUIRED -> simStatus =
                    NetCoordSimState.SIM_PUK

                TelephonyManager.SIM_STATE_UNKNOWN,
                TelephonyManager.SIM_STATE_NOT_READY -> simStatus =
                    NetCoordSimState.SIM_UNKNOWN

                TelephonyManager.SIM_STATE_NETWORK_LOCKED,
                TelephonyManager.SIM_STATE_PERM_DISABLED,
                TelephonyManager.SIM_STATE_CARD_IO_ERROR
                -> {
                    simStatus =
                        NetCoordSimState.SIM_FAILED
                }
            }
            iccID = getIccId().iccId
            slot = getIccId().slot
        } else {
            // Without permission the SIM is reported as ready, with the default ICCID and slot 0.
            permissionResult.logPermissions("<Cound not get SimInfo due to missing permission:>")
            simStatus = NetCoordSimState.SIM_READY
        }
        nativeNetworkImp.infoCallback(
            SimProperties(simStatus.ordinal, iccID, slot)
        )
    }

    /**
     * Emergency-only is reported as denied and in-service as home; roaming travels separately in
     * the roaming flag of RegisterProperties.
     */
    private fun mapServiceState(srvState: Int) = when (srvState) {
        ServiceState.STATE_EMERGENCY_ONLY
        -> NetCoordServiceState.REG_DENIED
        ServiceState.STATE_IN_SERVICE
        -> NetCoordServiceState.REG_HOME
        ServiceState.STATE_OUT_OF_SERVICE
        -> NetCoordServiceState.REG_UNKNOWN
        ServiceState.STATE_POWER_OFF
        -> NetCoordServiceState.REG_UNKNOWN
        else
        -> NetCoordServiceState.REG_UNKNOWN
    }.ordinal

    /**
     * A null ServiceState sends nothing.
     */
    private fun sendServiceState(serviceState: ServiceState?) {
        serviceState?.run {
            val state = mapServiceState(this.state)
            var operNumeric = 0
            // operatorNumeric is the MCC+MNC digit string, so e.g. "26201" becomes 26201; blank or
            // null leaves 0.
            if (!this.operatorNumeric.isNullOrBlank()) {
                operNumeric = this.operatorNumeric.toInt()
            }
            // Prefers the long operator name, then the short one, then an empty string.
            val operAlphaName = when {
                !this.operatorAlphaLong.isNullOrBlank() -> {
                    this.operatorAlphaLong ?: ""
                }
                !this.operatorAlphaShort.isNullOrBlank() -> {
                    this.operatorAlphaShort ?: ""
                }
                else -> {
                    ""
                }
            }

            nativeNetworkImp.infoCallback(
                RegisterProperties(
                    state,
                    this.roaming,
                    operNumeric,
                    operAlphaName
                )
            )
        }
    }

    /**
     * Translates a TelephonyManager data state and sends it as the GSM_CONNECTION_STATE info item
     * with the mapped ordinal as its int value.
     */
    private fun sendConnectionState(state: Int) {
        val gprsState = when (state) {
            TelephonyManager.DATA_DISCONNECTED
            -> NetCoordDataState.GS_DISCONNECTED
            TelephonyManager.DATA_CONNECTING
            -> NetCoordDataState.GS_CONNECTING
            TelephonyManager.DATA_CONNECTED
            -> NetCoordDataState.GS_CONNECTED
            TelephonyManager.DATA_SUSPENDED
            -> NetCoordDataState.GS_SUSPENDED
            else
            -> NetCoordDataState.GS_UNKNOWN
        }
        sendNetCoordGsmInfo(
            NetCoordGsmInfoId.GSM_CONNECTION_STATE.ordinal,
            gprsState.ordinal
        )
    }

    /**
     * Pushes a full initial snapshot in one critical section: modem info, SIM info, registration
     * or fake values, then data state.
     */
    fun gsmInit() {
        nativeNetworkImp.setCriticalSection(NetCoordCsCmd.CS_ENTER.ordinal)
        sendMdmInfo()
        sendSimInfo()
        val permResult = Util.checkPermissions(
            context,
            arrayListOf(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_COARSE_LOCATION)
        )

        // Both READ_PHONE_STATE and ACCESS_COARSE_LOCATION are required for the real registration
        // data; without them fixed fake cell, registration and signal values stand in.
        if (permResult.permissionGranted) {
            // ServiceState can only be queried from O onward; below O nothing about registration
            // is sent here, and it arrives later through onServiceStateChanged.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                sendServiceState(telephonyManager.serviceState)
            }
        } else {
            sendFakeValues()
        }
        sendConnectionState(telephonyManager.dataState)
        nativeNetworkImp.setCriticalSection(NetCoordCsCmd.CS_LEAVE.ordinal)
    }

    // Converts a GSM RSSI (ASU) value to dBm, i.e. 2 * rssi - 113
    private fun getRssiDbmFromRssi(rssi: Int) = ((rssi - 1) * 60 - 3330) / 30
    /**
     * Integer division truncates, so rssi 15 of 31 gives 1500 / 31 = 48.
     */
    private fun getPercentFromRssi(signalRssi: Int, signalRssiMax: Int) =
        ((signalRssi) * 100) / (signalRssiMax)

    /**
     * Derives rssi, dBm, percent and bit error rate from the first reported cell signal or the
     * legacy GSM fields, then sends them in one critical section.
     */
    override fun onSignalStrengthsChanged(signalStrength: SignalStrength?) {
        super.onSignalStrengthsChanged(signalStrength)
        signalStrength?.let {
            var signalPercent: Int = -1
            var signalRssi: Int = 99
            var signalRssiDbm: Int = -113
            var signalBer: Int = 99

            run breaking@{
                // On Q and later only the first entry of cellSignalStrengths is used, with an ASU
                // range that depends on its technology.
                if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) &&
                    it.cellSignalStrengths.isNotEmpty()
                ) {
                    val cellSignalStrength = it.cellSignalStrengths[0]
                    val maxValue: Int
                    val minValue: Int

                    when (cellSignalStrength) {
                        is CellSignalStrengthLte -> {
                            minValue = 0
                            maxValue = 97
                        }
                        is CellSignalStrengthWcdma -> {
                            minValue = 0
                            maxValue = 96
                        }
                        else -> {
                            minValue = 1
                            maxValue = 31
                        }
                    }
                    // An ASU outside the range leaves the defaults in place (rssi 99, -113 dBm,
                    // percent -1), which lets the level fallback below take over; e.g. LTE asu 50
                    // gives percent 50 * 100 / 97 = 51, while the bit error rate stays 99 on this
                    // path.
                    if (minValue <= cellSignalStrength.asuLevel && maxValue >= cellSignalStrength.asuLevel) {
                        signalRssi = cellSignalStrength.asuLevel
                        signalRssiDbm = cellSignalStrength.dbm
                        signalPercent = getPercentFromRssi(signalRssi, maxValue)
                    }
                } else if (it.gsmSignalStrength in 1..31) {
                    signalRssi = it.gsmSignalStrength
                    signalRssiDbm = getRssiDbmFromRssi(signalRssi)
                    signalPercent = getPercentFromRssi(signalRssi, 31)
                    signalBer = it.gsmBitErrorRate
                }
            }

            // Fall back to the generic signal level (0..4) when no RSSI could be read
            if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) &&
                (99 == signalRssi) && it.level > 0
            ) {
                // Level 2 maps to 62 / 4 = 15, giving -83 dBm and 48 percent; level 4 maps to 31,
                // giving -51 dBm and 100 percent.
                val level = it.level
                signalRssi = (level * 31) / 4
                signalRssiDbm = getRssiDbmFromRssi(signalRssi)
                signalPercent = getPercentFromRssi(signalRssi, 31)
            }

            nativeNetworkImp.setCriticalSection(NetCoordCsCmd.CS_ENTER.ordinal)
            sendNetCoordGsmSignalInfo(
                pPercent = signalPercent,
                pRssi = signalRssi,
                pRssiDbm = signalRssiDbm,
                pBer = signalBer
            )
            nativeNetworkImp.setCriticalSection(NetCoordCsCmd.CS_LEAVE.ordinal)
        }
    }

    @SuppressLint("MissingPermission")
    override fun onCellLocationChanged(cellLocation: CellLocation?) {
        super.onCellLocationChanged(cellLocation)
        // Only GSM-style locations are forwarded; a null or any other CellLocation type is
        // ignored.
        if ((cellLocation != null) && (cellLocation is GsmCellLocation)) {
            val mntc = mapMtsMode()
            // Sends the location area code and cell id together with the current radio mode from
            // mapMtsMode.
            val cellProperties = CellProperties(cellLocation.lac, cellLocation.cid, mntc)
            nativeNetworkImp.setCriticalSection(NetCoordCsCmd.CS_ENTER.ordinal)
            nativeNetworkImp.infoCallback(cellProperties)
            nativeNetworkImp.setCriticalSection(NetCoordCsCmd.CS_LEAVE.ordinal)
        }
    }

    override fun onServiceStateChanged(serviceState: ServiceState?) {
        super.onServiceStateChanged(serviceState)
        // SIM info is resent on every service-state change, together with the registration data,
        // inside one critical section.
        nativeNetworkImp.setCriticalSection(NetCoordCsCmd.CS_ENTER.ordinal)
        sendSimInfo()
        sendServiceState(serviceState)
        nativeNetworkImp.setCriticalSection(NetCoordCsCmd.CS_LEAVE.ordinal)
    }

    override fun onDataConnectionStateChanged(state: Int) {
        super.onDataConnectionStateChanged(state)
        nativeNetworkImp.setCriticalSection(NetCoordCsCmd.CS_ENTER.ordinal)
        sendConnectionState(state)
        nativeNetworkImp.setCriticalSection(NetCoordCsCmd.CS_LEAVE.ordinal)
    }

    /**
     * Reports registration at home on cell 0/0 with full signal: rssi 31, which is 2 * 31 - 113 =
     * -51 dBm and 100 percent.
     */
    @SuppressLint("MissingPermission")
    private fun sendFakeValues() {
        // From R onward the radio type is read only when READ_PHONE_STATE is granted; otherwise
        // the mode is reported as unknown.
        val mntc = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R ||
            Util.checkPermission(context, Manifest.permission.READ_PHONE_STATE).permissionGranted
        ) {
            mapMtsMode()
        } else {
            NetCoordMtsModeId.MTS_UNKNOWN.ordinal
        }
        val cellProperties = CellProperties(0, 0, mntc)
        val serviceProperties = RegisterProperties(NetCoordServiceState.REG_HOME.ordinal, false, 0, "")
        nativeNetworkImp.infoCallback(cellProperties)
        nativeNetworkImp.infoCallback(serviceProperties)
        sendNetCoordGsmSignalInfo(100, 31, -51, 99)
    }

    /**
     * Builds the event mask and registers this listener; data-connection updates are always
     * requested, the other three only when both permissions are granted.
     */
    fun setListenerEvents() {
        val events = mutableListOf<Int>()
        events.add(PhoneStateListener.LISTEN_DATA_CONNECTION_STATE)

        val permResult = Util.checkPermissions(
            context,
            arrayListOf(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_COARSE_LOCATION)
        )
        if (permResult.permissionGranted) {
            events.add(PhoneStateListener.LISTEN_SIGNAL_STRENGTHS)
            events.add(PhoneStateListener.LISTEN_CELL_LOCATION)
            events.add(PhoneStateListener.LISTEN_SERVICE_STATE)
        }
        // The LISTEN_ constants are bit flags, so OR-folding them from 0 yields the combined mask
        // for listen.
        val out = events.fold(0x0000) { acc: Int, event: Int ->
            acc.or(event)
        }
        telephonyManager.listen(this, out)
    }
}
