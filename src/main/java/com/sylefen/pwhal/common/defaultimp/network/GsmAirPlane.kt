/*
 * Reads, writes and watches the device's airplane mode and reports each observed state to the
 * native network side as an AirplaneProperties info callback. A read through getAirPlaneMode
 * pushes the value it reads, and each system broadcast caught by the inner receiver pushes one
 * too. setAirPlaneMode writes the setting, broadcasts the change itself and returns a numeric
 * status. nativeNetworkImp must be assigned before any read or broadcast reaches
 * sendAirplaneCallback.
 */
package com.sylefen.pwhal.common.defaultimp.network

import android.Manifest
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.provider.Settings

import com.sylefen.pwhal.common.coordinator.CoordinatorContract
import com.sylefen.pwhal.common.defaultimp.network.props.AirplaneProperties
import com.sylefen.pwhal.common.util.Util

import java.io.IOException

internal class GsmAirPlane {

    lateinit var nativeNetworkImp :CoordinatorContract.NativeNetwork

    @Suppress("ControlFlowWithEmptyBody")
    private val airplaneString : String by lazy {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            Settings.System.AIRPLANE_MODE_ON
        }
        Settings.Global.AIRPLANE_MODE_ON
    }

    private val airplaneBroadcastReceiver = AirplaneBroadcastReceiver()


    /**
     * Every callback sits between CS_ENTER and CS_LEAVE, passed as enum ordinals, so the native
     * consumer receives the AirplaneProperties inside its critical section.
     */
    private fun sendAirplaneCallback(airPlaneMode: Int) {
        val airplaneProperties = AirplaneProperties(airPlaneMode)

        nativeNetworkImp.setCriticalSection(CoordinatorContract.Constants.NetCoordCsCmd.CS_ENTER.ordinal)
        nativeNetworkImp.infoCallback(airplaneProperties)
        nativeNetworkImp.setCriticalSection(CoordinatorContract.Constants.NetCoordCsCmd.CS_LEAVE.ordinal)
    }


    /**
     * Reads the airplane flag, using 0 when the setting is absent. Before returning, it reports
     * that value through sendAirplaneCallback as a side effect.
     */
    private fun getAirPlaneMode(context: Context): Int {
        val airPlaneMode = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            Settings.System.getInt(
                    context.contentResolver,
                    airplaneString, 0
            )
        } else {
            Settings.Global.getInt(
                    context.contentResolver,
                    airplaneString, 0
            )
        }
        sendAirplaneCallback(airPlaneMode)
        return airPlaneMode
    }

    /**
     * Only the value 1 counts as on. Because this goes through getAirPlaneMode, each call also
     * emits a callback.
     */
    fun isAirplaneModeOn(context: Context) =
            1 == getAirPlaneMode(context)




    /**
     * Writes the flag only when WRITE_SECURE_SETTINGS is granted. Otherwise it just logs the
     * missing permission and leaves the setting unchanged.
     */
    private fun setAirPlaneParam(context: Context, mode: Int) {
        val permissionResult = Util.checkPermission(context, Manifest.permission.WRITE_SECURE_SETTINGS)
        if(permissionResult.permissionGranted) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
                Settings.System.putInt(
                        context.contentResolver,
                        airplaneString, mode
                )
            } else {
                Settings.Global.putInt(
                        context.contentResolver,
                        airplaneString, mode
                )
            }
        } else {
            permissionResult.logPermissions("<Could not set Airplane Param due to missing permission:>")
        }
    }

    fun setAirPlaneMode(context: Context, mode: Int) : Int {
        // 20001: missing permissions or not a system app, 20002: configuration failed, 0: success
        var ret : Int = 20001
        val permissionResult =
                Util.checkPermissions(
                    context,
                    arrayListOf(
                            "android.permission.CONNECTIVITY_INTERNAL",
                            Manifest.permission.WRITE_SETTINGS,
                            Manifest.permission.WRITE_SECURE_SETTINGS,
                            "android.permission.INTERACT_ACROSS_USERS_FULL",
                            "android.permission.INTERACT_ACROSS_USERS")
                )

        // The whole permission list and system-app status are both required. If either check
        // fails, nothing is written and 20001 is returned.
        if(permissionResult.permissionGranted && Util.isSystemApp(context)) {
            setAirPlaneParam(context, mode)
            try {
                val intent = Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED)
                // The broadcast state is true only for mode 1, so mode 0 or any other value, such
                // as 2, is announced as off.
                intent.putExtra("state", 1 == mode)
                context.sendBroadcast(intent)

                ret = 0
            } catch (e : IOException) {
                // 20002 means the broadcast step threw one of these exceptions; by then the
                // settings value has already been written.
                ret = 20002
                e.printStackTrace()
            } catch (e : InterruptedException) {
                e.printStackTrace()
                ret = 20002
            }
        } else {
            permissionResult.logPermissions("<Could not configure airplane mode due to missing permissions:>")
        }

        return ret
    }


    /**
     * Register the receiver for airplane mode changes
     */
    fun initGsmAirplaneListener(context: Context) {
        val intentFilter = IntentFilter()
        intentFilter.addAction(Intent.ACTION_AIRPLANE_MODE_CHANGED)
        context.registerReceiver(airplaneBroadcastReceiver, intentFilter)
    }


    /**
     * Unregister the airplane mode [BroadcastReceiver]
     */
    fun releaseGsmAirplaneListener(context: Context) {
        // Android throws IllegalArgumentException if this receiver is not registered on the given
        // context, so call this only after initGsmAirplaneListener.
        context.unregisterReceiver(airplaneBroadcastReceiver)
    }

    inner class AirplaneBroadcastReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {

            when(intent?.action) {
                Intent.ACTION_AIRPLANE_MODE_CHANGED -> {
                    // A missing state extra defaults to false and is reported as 0. The callback
                    // carries the broadcast's value without rereading the setting.
                    val airplaneOn : Boolean = intent.getBooleanExtra("state", false)
                    val airplaneMode = if(airplaneOn) 1 else 0
                    sendAirplaneCallback(airplaneMode)
                }
            }
        }
    }

}
