/*
 * Adapts the PAX DAL IPrinter to the Hal.Printer interface. Text and bitmaps are queued and
 * printed together as one job. open() runs initialize() on first use, then reads the device status
 * into printerState. printLn() and printImage() queue content only while printerState is Opened,
 * and they set needToFlush. close() goes through flushE(), which calls printer.start() once,
 * re-initializes the printer and records the result as the new state. Every public result uses the
 * same codes, produced by getPwCode(): 0 usable, 1 no paper, -1 closed or error.
 */
package com.sylefen.pwhal.pax.a920

import android.content.Context
import android.graphics.Bitmap
import android.os.RemoteException
import com.sylefen.pwhal.common.coordinator.Hal
import com.sylefen.pwhal.common.util.BitmapHandler
import com.sylefen.pwhal.pax.a920.util.DeviceProvider
import com.pax.dal.IPrinter
import timber.log.Timber

/**
 * 实现打印设备接口<br></br>
 */
open class PrinterPaxA920Impl(context: Context) : Hal.Printer {

    /**
     * State remembered between calls; getPwCode() maps Opened, NoPaper and Closed to 0, 1 and -1.
     */
    private enum class PrinterState {
        Opened,
        Closed,
        NoPaper
    }

    private val deviceProvider: DeviceProvider = DeviceProvider.getInstance()

    /**
     * Lets open() run initialize() only once, the first time it is called.
     */
    private var initialized = false

    /**
     * Assigned in initialize(); setContrast() and every print call rely on it already being set.
     */
    private lateinit var printer: IPrinter

    // 最近一次送去打印的位图
    private var bitmapToPrint: Bitmap? = null

    private val mContext: Context = context
    private var printerState: PrinterState = PrinterState.Closed

    /**
     * initPrinter() sends this again after every printer.init(), including the re-init that
     * follows each start() in flushE().
     */
    private var grayLevel = DEFAULT_GRAY_LEVEL
    /**
     * Set by printLn() and printImage(); flushE() calls printer.start() only when this is true, so
     * closing with nothing queued starts no job.
     */
    private var needToFlush = false

    /**
     * 设置灰度等级
     *
     * @param contrast 灰度值
     * @return 0 设置成功，-1 灰度值无效
     */
    override fun setContrast(contrast: Int): Int {
        var ret = 0

        // Accepted values are 1, 3, 4 or 50 to 500; for example 2 or 49 returns -1 and leaves
        // grayLevel unchanged.
        if (contrast == 1 || contrast == 3 || contrast == 4 || contrast in 50..500) {
            grayLevel = contrast
            printer.setGray(grayLevel)
        } else {
            Timber.e("Invalid Contrast Level. The possible values are: 1, 3, 4 and the interval between 50 and 500")
            ret = -1
        }

        return ret
    }

    override fun getContrast(): Int {
        return grayLevel
    }

    override fun getDefaultContrast() = DEFAULT_GRAY_LEVEL

    override fun initialize() {
        printer = deviceProvider.getDal(mContext).printer
        initPrinter()
        initialized = true
    }

    private fun initPrinter() {
        printer.init()
        printer.setGray(grayLevel)
    }

    /**
     * 打开打印机并且将其设置为可用<br></br>
     *
     * @return 0: 操作成功。打印功能可用。<br></br>
     * -1: 打印机错误
     * 1: 打印机没有纸
     */
    override fun open(): Int {

        if (!initialized) {
            initialize()
        }

        try {
            // Status 0 gives Opened and 0, status 2 gives NoPaper and 1, any other value gives
            // Closed and -1; a RemoteException returns -1 without changing printerState.
            when (val status = printer.status) {
                PRINTER_OK -> {
                    printerState = PrinterState.Opened
                    return 0
                }
                IPRINTER_NO_PAPER -> {
                    printerState = PrinterState.NoPaper
                    return getPwCode(printerState)
                }
                else -> {
                    //Other replies-> it is supposed that the printer cannot be used.
                    printerState = PrinterState.Closed
                    return -1
                }
            }
        } catch (e: RemoteException) {
            Timber.e(e)
            return -1
        }
    }

    /**
     * Queued text and images are printed here. Returns the result of flushE(): 0 on success,
     * 1 when there is no paper, -1 on error.
     */
    override fun close(): Int {
        return flushE()
    }

    /**
     * 获取打印机状态<br></br>
     *
     * @return 0 操作成功。打印功能可用<br></br>
     * 1 Printer paper out：打印机没有纸<br></br>
     * -1 Printer error / not opened：打印机错误或没有打开<br></br>
     */
    override fun getStatus(): Int {
        // Only an opened printer is queried again; status 2 returns 1 while printerState stays
        // Opened, and other states return their stored code.
        if (printerState == PrinterState.Opened) {
            val code = printer.status
            if (code == 2) {
                return 1
            }
        }
        return getPwCode(printerState)
    }

    /**
     * Does nothing; queued output is printed only by flushE(), reached through close().
     */
    override fun flush(): Int {
        return 0
    }

    fun flushE(): Int {
        var ret = 0
        when (printerState) {
            PrinterState.Opened -> {
                var code = PRINTER_OK

                if (needToFlush) {
                    // start() prints everything queued since the last flush, then initPrinter()
                    // resets the printer and applies grayLevel again.
                    code = printer.start()
                    Timber.d("flushEx printer.start ret=$code")
                    initPrinter()
                    needToFlush = false
                }

                // For example, start() returning 2 sets NoPaper and returns 1, and later print
                // calls return 1 until open() runs again.
                when (code) {
                    PRINTER_OK -> printerState = PrinterState.Opened
                    IPRINTER_NO_PAPER -> {
                        printerState = PrinterState.NoPaper
                        ret = 1
                    }
                    else -> {
                        printerState = PrinterState.Closed
                        ret = -1
                    }
                }
            }
            PrinterState.NoPaper -> {
                ret = 1
            }
            PrinterState.Closed -> ret = -1
        }
        return ret
    }

    override fun setWidthMode(mode: Int) {
    }

    override fun setHeightMode(mode: Int) {
    }

    /**
     * 向后续打印空间打印字符串数据，数据在调用 `close()` 时输出。<br></br>
     *
     * @param text 字符串数据<br></br>
     * @return 0 操作成功<br></br>
     * -1 Printer error / not opened：打印机错误或没有打开<br></br>
     * 1 Printer paper out：打印机没有纸<br></br>
     */
    override fun printLn(text: String): Int {
        // Checks the live status before queuing; status 2 returns 1 without queuing the text and
        // without changing printerState.
        return when (printerState) {
            PrinterState.Opened -> {
                val status = printer.status
                if (status == 2) {
                    return 1
                }

                printer.printStr(text, null)
                needToFlush = true
                0
            }
            PrinterState.NoPaper -> 1
            PrinterState.Closed -> -1
        }
    }

    override fun printImage(imageData: ByteArray, width: Int, height: Int, offset: Int, factor: Int): Int {
        return when (printerState) {
            PrinterState.Opened -> {
                val status = printer.status
                if (status == 2) {
                    return 1
                }

                // BitmapHandler turns the raw data into a Bitmap, which is queued for the next
                // start() and kept in bitmapToPrint.
                val bmp = BitmapHandler.buildImage(imageData, width, height, offset, factor)
                printer.printBitmap(bmp)
                bitmapToPrint = bmp
                needToFlush = true
                0
            }
            PrinterState.Closed -> -1
            PrinterState.NoPaper -> 1
        }
    }

    /**
     * Prints nothing and still reports success with 0.
     */
    override fun printImage(imageBmp: Bitmap, alignment: Hal.Printer.Alignment): Int {
        Timber.e("printImage(Bitmap imageBmp, Alignment alignment) NOT IMPLEMENTED!!")
        return 0
    }

    private fun getPwCode(printerState: PrinterState): Int {
        return when (printerState) {
            PrinterState.Opened -> 0
            PrinterState.Closed -> -1
            PrinterState.NoPaper -> 1
        }
    }

    companion object {
        private const val DEFAULT_GRAY_LEVEL = 3
        private const val PRINTER_ERROR = -1
        private const val PRINTER_OK = 0
        private const val PRINTER_PAPER_OUT = 1
        /**
         * The IPrinter status value that means no paper; open() and flushE() compare against it.
         */
        private const val IPRINTER_NO_PAPER = 2
    }
}
