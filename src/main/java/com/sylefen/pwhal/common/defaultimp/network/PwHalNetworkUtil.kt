/*
 * Classifies Android networks as Wi-Fi (6), cellular (2) or unknown (-1) from their transport
 * capabilities. It reports their IP and DNS addresses to the native side through a NetProperties
 * info callback. Each classification helper writes its result into the shared netType field as
 * well as returning it, so the field holds only the latest lookup. sendNetworkState uses that type
 * to hand work to PwHalWifiUtil or PwHalPhoneStateListener. icmpPing runs the system ping binary
 * and polls it until it exits or the timeout passes.
 */
package com.sylefen.pwhal.common.defaultimp.network

import android.content.Context
import android.net.ConnectivityManager
import android.net.LinkAddress
import android.net.LinkProperties
import android.net.Network
import android.net.NetworkCapabilities
import android.net.wifi.WifiManager
import android.telephony.TelephonyManager

import com.sylefen.pwhal.common.coordinator.CoordinatorContract
import com.sylefen.pwhal.common.defaultimp.network.props.NetProperties

import java.io.IOException
import java.net.InetAddress

import timber.log.Timber

class PwHalNetworkUtil(
        private val context : Context,
        private val pwHalPhoneStateListener: PwHalPhoneStateListener,
        private val pwHalWifiUtil: PwHalWifiUtil
) {
    companion object {
        val TAG : String = PwHalNetworkUtil::class.java.simpleName
    }

    private val connectivityManager : ConnectivityManager =
        context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

    val wifiManager: WifiManager =
        context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager

    val telephonyManager: TelephonyManager =
        context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager

    /**
     * Overwritten by every type lookup, including isCurrentNetwork, so read it only right after
     * the call that set it.
     */
    private var netType : Int = -1


    lateinit var nativeNetworkImp :CoordinatorContract.NativeNetwork



    // Network type codes: 6 = Wi-Fi, 2 = cellular, -1 = unknown
    private fun getNetworkTypeByNetCap(netCap : NetworkCapabilities?) : Int {
        netType = -1
        netCap?.let {
            // Wi-Fi is tested before cellular, so a network reporting both transports is
            // classified as 6. Null capabilities or any other transport yield -1.
            when {
                it.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> {
                    netType = 6
                }
                it.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> {
                    netType = 2
                }
            }
        }
        return netType
    }

    /**
     * A null network, or one whose capabilities ConnectivityManager cannot supply, gives -1.
     */
    private fun getNetworkType(network : Network?) : Int {
        netType = -1
        network?.let {
            val netCap = connectivityManager.getNetworkCapabilities(it)
            netType = getNetworkTypeByNetCap(netCap)
        }
        return netType
    }

    /**
     * Copies every link address and DNS server, in order, into fresh lists for the NetProperties.
     */
    private fun setNetProperties(networkType: Int, linkProperties: LinkProperties): NetProperties {

        val ipAddressArrayList= ArrayList<InetAddress>()
        val dnsAddressArrayList= ArrayList<InetAddress>()
        for( linkAddress : LinkAddress in linkProperties.linkAddresses ) {
            ipAddressArrayList.add(linkAddress.address)
        }

        for( dnsAddress : InetAddress in linkProperties.dnsServers) {
            dnsAddressArrayList.add(dnsAddress)
        }
        return NetProperties(networkType, ipAddressArrayList, dnsAddressArrayList)
    }

    private fun sendNetPropertiesCallback(np: NetProperties) {
        nativeNetworkImp.setCriticalSection(CoordinatorContract.Constants.NetCoordCsCmd.CS_ENTER.ordinal)
        nativeNetworkImp.infoCallback(np)
        nativeNetworkImp.setCriticalSection(CoordinatorContract.Constants.NetCoordCsCmd.CS_LEAVE.ordinal)
    }

    fun sendNetProperties(network : Network, linkProperties: LinkProperties) {

        netType = getNetworkType(network)

        // Networks that are neither Wi-Fi nor cellular are dropped without a callback.
        if(-1 != netType) {
            val np = setNetProperties(netType, linkProperties)
            sendNetPropertiesCallback(np)
        }

    }

    fun sendNetPropertiesByNetwork(network : Network) {
        connectivityManager.getLinkProperties(network)?.let {
            sendNetProperties(network, it)
        }
    }

    fun resetAndSendNetPropertiesByNetwork(network : Network) {
        netType = getNetworkType(network)
        if(-1 != netType) {
            // Reports the network's type with empty address and DNS lists, so the native side
            // receives that type with no addresses.
            val np = NetProperties(netType, ArrayList<InetAddress>(), ArrayList<InetAddress>())

            sendNetPropertiesCallback(np)
        }
    }


    fun isCurrentNetwork(netType: Int) : Boolean {
        // boundNetworkForProcess is null when the process is not bound, which maps to -1. In that
        // case isCurrentNetwork(-1) is true and isCurrentNetwork(6) is false.
        val currentNetwork = connectivityManager.boundNetworkForProcess
        val currentNetType = getNetworkType(currentNetwork)
        return netType == currentNetType
    }

    fun connectivityManager() : ConnectivityManager {
        return connectivityManager
    }


    fun getPhoneStateListener() : PwHalPhoneStateListener {
        return pwHalPhoneStateListener
    }






    fun sendNetworkState(network: Network?) {
        network?.let {
            netType = getNetworkType(it)

            when(netType) {
                //Wifi
                6 -> {
                    pwHalWifiUtil.update()
                }
                //Cellular
                2 -> {
                    pwHalPhoneStateListener.gsmInit()
                }
            }
        }
    }

    fun icmpPing(ipAddress: String, dataLen : Int, timeout: Int) : Int {
        var ret = -1
        try {
            val runtime = Runtime.getRuntime()
            // Converts the millisecond timeout to whole seconds for ping's -w deadline, rounding
            // up with a floor of 1. For example, 2500 gives 3, while 1000 and 500 give 1.
            val timeoutSec = if(timeout > 1000) {
                Math.ceil((timeout / 1000.0) ).toInt()
            }
            else 1
            val startTime : Long = System.currentTimeMillis()
            val expirationTime : Long = startTime + timeout

            Timber.i("<icmpPing ip=$ipAddress dataLen=$dataLen timeout=$timeout($timeoutSec)>" )
            // -c 1 sends one probe, -w bounds ping's own run time, and -s sets the payload size in
            // bytes.
            val process = runtime.exec(arrayOf("/system/bin/ping", "-c", "1", "-w", "$timeoutSec", "-s", "$dataLen", ipAddress))
            while (true) {
                try {
                    // exitValue throws IllegalThreadStateException while ping is still running.
                    // Exit code 0 records the elapsed milliseconds at the poll that saw the exit,
                    // so the result is only as fine as the 100 ms poll; a nonzero exit leaves -1.
                    if(0 == process.exitValue()) {
                        val elapsedTime : Long = System.currentTimeMillis()
                        /*
                             Elapsed Time which is milli seconds
                         */
                        ret = (elapsedTime - startTime).toInt()
                    }
                }catch (itse : IllegalThreadStateException) {

                    // On interruption, ping is killed and the exception goes to the outer catch,
                    // which logs it and returns -1.
                    try {
                        Thread.sleep(100)
                    } catch (ie: InterruptedException) {
                        process.destroy()
                        throw ie
                    }
                    // Keeps polling until the caller's millisecond deadline passes; after that it
                    // falls through to destroy ping and return -1.
                    if(expirationTime > System.currentTimeMillis())
                        continue				//process not terminated: expirationTime is not over, so continue
                }
                process.destroy()
                break
            }
        } catch (ignore: InterruptedException) {
            Timber.e(ignore)
        } catch (e: IOException) {
            Timber.e(e)
        } catch (itse: IllegalThreadStateException){
            Timber.e(itse)
        }
        Timber.i("<icmpPing ret=%d>", ret)
        return ret
    }

}
