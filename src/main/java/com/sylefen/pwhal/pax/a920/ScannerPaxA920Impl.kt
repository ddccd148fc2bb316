/*
 * Wraps the PAX rear IScanner as a Hal.Scanner whose read blocks until it finishes. getCODEData()
 * clears the last result, opens the scanner and starts it with a listener, then waits on a latch
 * for at most timeout milliseconds. Each callback closes the scanner and releases the latch, and
 * onRead also stores the escaped text and sets the result to 0. getData() and getDataFormat() then
 * return what the last call left.
 */
package com.sylefen.pwhal.pax.a920

import com.sylefen.pwhal.common.coordinator.Hal
import com.sylefen.pwhal.common.util.Util
import com.sylefen.pwhal.pax.a920.util.DeviceProvider
import com.pax.dal.IScanner
import com.pax.dal.entity.EScannerType
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import timber.log.Timber

/**
 * 实现扫描枪设备接口<br></br>
 */
class ScannerPaxA920Impl :  Hal.Scanner {
    /**
     * Taken once from DeviceProvider when the object is built.
     */
    private val scanner: IScanner = DeviceProvider.getInstance().getDal().getScanner(EScannerType.REAR)

    private var dataFormat = 1
    private var data = ""
    /**
     * Timeout in milliseconds: 30000 means getCODEData() waits at most 30 seconds.
     */
    private var timeout = 30000

    override fun getData(): String {
        return data
    }

    override fun getDataFormat(): Int {
        return dataFormat
    }

    override fun initialize() {

    }

    override fun setCaptureProperty(propName: Int, propValue: String): Int {
        return 3
    }

    override fun getFormats(): Int {
        return 1
    }

    override fun getCODEData(format: Int): Int {
        var ret = 1
        data = ""
        dataFormat = 1
        // Count of 1, so the first of onRead, onFinish or onCancel releases the wait.
        val countDownLatch = CountDownLatch(1)
        scanner.open()
        scanner.start(object : IScanner.IScanListener {
            override fun onRead(s: String) {
                Timber.d("<A920_Scanner ISCanListener.onRead called read='$s' />")

                // ret stays 1 unless onRead runs, so onFinish or onCancel returns 1 with data
                // empty.
                ret = 0
                data = Util.escapeQRCodeChar(s)
                scanner.close()
                countDownLatch.countDown()
            }

            override fun onFinish() {
                Timber.d("<A920_Scanner ISCanListener.onFinish called/>")
                scanner.close()
                countDownLatch.countDown()
            }

            override fun onCancel() {
                Timber.d("<A920_Scanner ISCanListener.onCancel called/>")
                scanner.close()
                countDownLatch.countDown()
            }
        })
        // If no callback arrives within 30000 ms, the scanner is closed here and the result is 1
        // with empty data.
        if (!countDownLatch.await(timeout.toLong(), TimeUnit.MILLISECONDS)) {
            scanner.close()
        }

        return ret
    }
}
