package com.sylefen.pwhal.common.util

import android.util.Log.ASSERT
import android.util.Log.DEBUG
import android.util.Log.ERROR
import android.util.Log.INFO
import android.util.Log.VERBOSE
import android.util.Log.WARN
import com.sylefen.pwhal.common.coordinator.CoordinatorContract
import com.sylefen.pwhal.common.coordinator.NativeLogImp
import timber.log.Timber

/**
 * This is a timber tree implementation.
 * Call plant(PWTree()) to route your timber logs to Posweb
 * Valid logging calls are:
 *      vwLog()
 *      ppLog()
 *      vnLog()
 *      anLog()
 *
 * They all have a priority integer and message (String)
 *
 *  Use timber's IntDefs or directly use the custom integers from the provided Companion object
 *
 *  There is a callback function to receive logs on all priorities, if the native function
 *  fails to load, please provide a callback to store & deal with the logs: customLog
 */
open class PWTree : Timber.Tree() {

    /**
     * Priorities fall into bands of 100: above 300 go to vnLog, above 200 to ppLog, above 100 to
     * vwLog, and the rest to anLog. The band base is subtracted first, so VWLOG_WARN (105) reaches
     * vwLog as 5 and maps to LOG_WARNING. Exactly 100 stays in anLog as 100 and becomes LOG_DEBUG.
     */
    override fun log(priority: Int, tag: String?, message: String, t: Throwable?) {
        // t => Throwable is not passed to the native function
        if(priority > VNLOG) {
            callLogFunction(nativeLog::vnLog, priority - VNLOG, message)
        } else if(priority > PPLOG) {
            callLogFunction(nativeLog::ppLog, priority - PPLOG, message)
        } else if(priority > VWLOG) {
            callLogFunction(nativeLog::vwLog, priority - VWLOG, message)
        } else {
            callLogFunction(nativeLog::anLog, priority, message)
        }
    }

    interface CustomLog {
        fun log(priority : Int, pwLogLevel : Int, message : String)
    }

    companion object {
        // Band bases; declared first because the constants below are built from them.
        private const val ANLOG = 0
        private const val VWLOG = 100
        private const val PPLOG = 200
        private const val VNLOG = 300

        const val LOG_CRIT = 1
        const val LOG_WARNING = 3
        const val LOG_INFO = 4
        const val LOG_DEBUG = 5
        const val LOG_DUMP = 6

        const val ANLOG_VERBOSE = VERBOSE
        const val ANLOG_DEBUG = DEBUG
        const val ANLOG_INFO = INFO
        const val ANLOG_WARN = WARN
        const val ANLOG_ERROR = ERROR
        const val ANLOG_ASSERT = ASSERT

        const val VWLOG_VERBOSE = VWLOG + VERBOSE
        const val VWLOG_INFO = VWLOG + INFO
        const val VWLOG_DEBUG = VWLOG + DEBUG
        const val VWLOG_WARN = VWLOG + WARN
        const val VWLOG_ERROR = VWLOG + ERROR
        const val VWLOG_ASSERT = VWLOG + ASSERT

        const val PPLOG_VERBOSE = PPLOG + VERBOSE
        const val PPLOG_INFO = PPLOG + INFO
        const val PPLOG_DEBUG = PPLOG + DEBUG
        const val PPLOG_WARN = PPLOG + WARN
        const val PPLOG_ERROR = PPLOG + ERROR
        const val PPLOG_ASSERT = PPLOG + ASSERT

        const val VNLOG_VERBOSE = VNLOG + VERBOSE
        const val VNLOG_INFO = VNLOG + INFO
        const val VNLOG_DEBUG = VNLOG + DEBUG
        const val VNLOG_WARN = VNLOG + WARN
        const val VNLOG_ERROR = VNLOG + ERROR
        const val VNLOG_ASSERT = VNLOG + ASSERT

        /**
         * Lazy, so NativeLogImp is built on the first log call, not when the class loads.
         */
        val nativeLog: CoordinatorContract.NativeLog by lazy { NativeLogImp() }

        /**
         * The default drops every message. Replace it to keep logs when the native library cannot
         * be linked.
         */
        var customLog : CustomLog = object : CustomLog {
            override fun log(priority: Int, pwLogLevel: Int, message: String)  {}
        };

        /**
         * Android DEBUG and any value not listed, including a priority still carrying its band
         * offset, become LOG_DEBUG.
         */
        fun priorityToPoswebLogLevel(level: Int) = when(level) {
            VERBOSE -> LOG_DUMP
            INFO -> LOG_INFO
            WARN -> LOG_WARNING
            ERROR, ASSERT -> LOG_CRIT
            else -> LOG_DEBUG
        }

        /**
         * Only UnsatisfiedLinkError falls back to customLog, which receives both the band-relative
         * priority and the mapped level. Any other error from the native call reaches the caller.
         */
        private fun callLogFunction(logFunc : (Int, String) -> Unit, priority : Int, message : String) {
            val pwLogLevel = priorityToPoswebLogLevel(priority);
            try {
                logFunc(pwLogLevel, message);
            }
            catch(e: java.lang.UnsatisfiedLinkError) {
                customLog.log(priority, pwLogLevel, message);
            }
        }

        // ANLOG calls classic adb until the priority is > VWLOG
        // VWLOG sends to POSWEB on VW domain ( > VWLOG, < PPLOG )
        fun vwLog(priority: Int, message: String) {
            // These helpers expect a band-relative priority such as WARN, not VWLOG_WARN. Every
            // planted PWTree makes its own native call, so two planted PWTrees log twice. Other
            // trees get the bare priority.
            Timber.forest().forEach {
                if(it is PWTree) callLogFunction(nativeLog::vwLog, priority, message)
                else it.log(priority, message)
            }
        }

        // PPLOG sends to POSWEB on PP domain ( > PPLOG, < VNLOG )
        fun ppLog(priority: Int, message: String) {
            Timber.forest().forEach {
                if(it is PWTree) callLogFunction(nativeLog::ppLog, priority, message)
                else it.log(priority, message)
            }
        }

        fun vnLog(priority: Int, message: String) {
        Timber.forest().forEach {
            if(it is PWTree) callLogFunction(nativeLog::vnLog, priority, message)
                else it.log(priority, message)
            }
        }
        fun anLog(priority: Int, message: String) {
        Timber.forest().forEach {
            if(it is PWTree) callLogFunction(nativeLog::anLog, priority, message)
                else it.log(priority, message)
            }
        }
    }
}
