/*
 * Default Hal.Network implementation that forwards each call unchanged to one NetworkUtil built
 * from the constructor's context and returns its result. It keeps no state of its own, so the
 * native sink and the listener registration both live inside NetworkUtil. Because the class is
 * open and mobileNetworkUtil is public, a subclass can replace single operations and still
 * delegate the rest.
 */
package com.sylefen.pwhal.common.defaultimp.network

import android.content.Context

import com.sylefen.pwhal.common.coordinator.CoordinatorContract
import com.sylefen.pwhal.common.coordinator.Hal

open class NetworkDefaultImp(context: Context) : Hal.Network {
    /**
     * Created once in the constructor, so every method shares this one NetworkUtil instance and
     * whatever state it holds.
     */
    val mobileNetworkUtil = NetworkUtil(context)

    override fun setNetworkPreference(networkType: Int,
                                      timeout :Int) : Int {

        return mobileNetworkUtil.setNetworkPreference(networkType,timeout)
    }

    override fun getActiveNetwork() : Long {
        return mobileNetworkUtil.getActiveNetwork()
    }

    override fun updateMobileNetwork(apn: String, tel1: String, authType: Int, user: String, pass: String) : Int {
        return mobileNetworkUtil.updateMobileNetwork(apn, tel1, authType, user, pass)
    }

    override fun getMtsMode(): String {
        return mobileNetworkUtil.getMtsMode()
    }

    override fun updateWifiNetwork(type: Int, ssid: String, password: String) : Int {
        return mobileNetworkUtil.updateWifiNetwork(type,ssid,password)
    }

    override fun getPowerMode(networkType: Int) : Int {
        return mobileNetworkUtil.getPowerMode(networkType)
    }

    override fun setPowerMode(networkType: Int, mode: Int) : Int {
        return mobileNetworkUtil.setPowerMode(networkType,mode)
    }

    override fun icmpPing(networkType: Int, ipAddress: String, dataLen: Int, timeout: Int) : Int {
        return mobileNetworkUtil.icmpPing(networkType,ipAddress,dataLen,timeout)
    }

    /**
     * The native sink is passed straight through rather than stored here.
     */
    override fun setNativeNetwork(nativeNetworkImp: CoordinatorContract.NativeNetwork) {
        mobileNetworkUtil.setNativeNetwork(nativeNetworkImp)
    }

    override fun setScan(networkType: Int, mode: Int) : Int {
        return mobileNetworkUtil.setScan(networkType,mode)
    }

    override fun registerListeners() {
        mobileNetworkUtil.registerListeners()
    }

    override fun unregisterListeners() {
        mobileNetworkUtil.unregisterListeners()
    }
}
