package com.sylefen.pwhal.pax.a920

import android.os.Environment

import com.sylefen.pwhal.common.coordinator.CoordinatorContract
import com.sylefen.pwhal.pax.a920.util.DeviceProvider
import com.pax.dal.ISys

import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.nio.channels.FileChannel

import timber.log.Timber

open class SystemFunctionsPaxA920Impl : CoordinatorContract.SystemFunctions {

    private val isys: ISys = DeviceProvider.getInstance().dal.sys
    private val externalPath = Environment.getExternalStorageDirectory().path
    private val tag: String = this::class.java.simpleName

    /**
     * The file is moved before the type check, so both branches receive the path returned by
     * moveFileToExternal rather than the caller's path.
     */
    override fun installApp(path_: String): Int {

        val path = moveFileToExternal(path_)

        return if (isOs(path)) {
            // updateOS takes the name inside the firmware folder the file was moved to.
            updateOS(File(path).name)
        } else {
            isys.installApp(path)
        }

    }

    override fun updateOS(path: String): Int = isys.updateFirmware(externalPath + "/firmware/" + path)

    override fun turnLightOn(): Short = 0

    override fun turnLightOff(): Short = 0

    override fun restart() {}

    override fun shutdown() {}

    override fun normalTone() {}

    override fun longTone() {}

    override fun errorTone() {}

    /**
     * Only the text from the first '.' of the file name is compared. "fw.zip" gives ".zip" and is true. "fw.v2.zip"
     * gives ".v2.zip" and is false. A leading '.' (pos 0) is never treated as OS.
     */
    private fun isOs(path_: String): Boolean {
        val name = path_.substring(path_.lastIndexOf('/') + 1)
        val pos = name.indexOf('.')
        if (pos > 0) {
            val s = name.substring(pos)
            if (s == ".zip")
                return true
        }
        return false
    }

    // Moves the file to external storage (the firmware folder for .zip files) and returns the new path
    private fun moveFileToExternal(path: String): String {
        // An empty input path skips all file work and returns "".
        var ret = ""
        if (path.isNotEmpty()) {
            var fullPath = externalPath
            if (isOs(path)) {
                fullPath = "$externalPath/firmware"
            }
            // Scans backwards so j ends on the last '/'. For "/data/app.apk", j = 5.
            var j = path.length - 1
            while (j >= 0) {
                if (path[j] == '/') {
                    break
                }
                j--
            }
            val dirPath = path.substring(0, j)
            // substring(j) keeps the '/', e.g. "/app.apk", so it joins directly onto the storage
            // path.
            fullPath += path.substring(j)

            // The target folder (the firmware folder for .zip files) may not exist yet.
            val dir = File(fullPath).parentFile!!
            val source = File(path)

            if (!dir.exists()) {
                dir.mkdirs()
            }

            var inputChannel: FileChannel? = null
            var outputChannel: FileChannel? = null
            try {
                if (source.canonicalPath == File(fullPath).canonicalPath) return fullPath
                outputChannel = FileOutputStream(fullPath).channel
                inputChannel = FileInputStream(source).channel
                // The source is deleted only after the whole file was transferred. On IOException
                // it is kept, the error is logged and "" is returned.
                inputChannel!!.transferTo(0, inputChannel.size(), outputChannel)
                inputChannel.close()
                source.delete()
            } catch (e: IOException) {
                Timber.e(e)
                return ""
            } finally {
                inputChannel?.close()
                outputChannel?.close()
            }

            // fullPath is returned only when the copy succeeded.
            ret = fullPath
        }
        return ret
    }

}
