package com.sylefen.pwhal.pax.a920

import com.sylefen.pwhal.common.coordinator.Hal
import com.sylefen.pwhal.pax.a920.util.DeviceProvider
import com.pax.dal.IIcc
import com.pax.dal.exceptions.IccDevException
import timber.log.Timber

/**
 * 实现智能卡读卡器接口 - A 920<br></br>
 */
class SmartCardPaxA920Impl : Hal.Smartcard {

    private val iIcc: IIcc = DeviceProvider.getInstance().getDal().getIcc()
    /**
     * All per-slot arrays are indexed by slot - 1, so only slots 1..5 are valid; other values
     * throw ArrayIndexOutOfBoundsException.
     */
    private val OS_SLOTS = 5

    //物理卡槽的状态：0 关闭，1 已打开，2 已上电，-4 I/O 错误
    private val smartCardReaderStatus = IntArray(OS_SLOTS)

    private val smartCardReaderResetATR = Array<ByteArray>(OS_SLOTS) { ByteArray(0) }
    private val smartCardReaderHistoricalBytes = Array<ByteArray>(OS_SLOTS) { ByteArray(0) }

    /**
     * Maps slots 2..6 to 1..5, e.g. slot 3 becomes 2. Every other value, including 1, maps to 0.
     */
    private fun convertPwSlotToA920Slot(slotNo: Int): Int {
        var ret = 0
        when (slotNo) {
            2 -> ret = 1
            3 -> ret = 2
            4 -> ret = 3
            5 -> ret = 4
            6 -> ret = 5
            else -> {
            }
        }
        return ret
    }

    override fun initialize() {

    }

    override fun open(slot: Int): Int {
        // Opening a slot that is not closed first closes it, which drops its stored ATR.
        if (smartCardReaderStatus[slot - 1] != 0) {
            close(slot)
        }
        smartCardReaderStatus[slot - 1] = 1
        return 0
    }

    /**
     * 关闭SmartCard智能卡读卡器<br></br>
     *
     * @param slot 卡槽号<br></br>
     * @return 0 成功，-2 卡槽未打开，-99 关闭失败
     */
    override fun close(slot: Int): Int {
        var ret = -99
        // Only a powered slot (2) is closed in hardware. States 1 and -4 count as closed without a
        // device call.
        when (smartCardReaderStatus[slot - 1]) {
            0 -> ret = -2
            2 -> try {
                iIcc.close(convertPwSlotToA920Slot(slot).toByte())
                ret = 0
            } catch (e: IccDevException) {
            }
            else -> ret = 0
        }
        // A failed hardware close (-99) still clears the slot, so it ends up closed either way.
        if (ret == 0 || ret == -99) {
            smartCardReaderStatus[slot - 1] = 0
            smartCardReaderResetATR[slot - 1] = byteArrayOf()
            smartCardReaderHistoricalBytes[slot - 1] = byteArrayOf()
        }
        return ret
    }

    /**
     * 执行一次 EMV 冷重置<br></br>
     *
     * @param slot 卡槽号<br></br>
     * @return 0:重置成功有卡 /
     * -3:卡槽没有卡 /
     * -2:卡槽已关闭 /
     * -99:I/O 错误，如果真的出现错误应该调用 `close(int)` 。
     */
    override fun reset(slot: Int): Int {
        // Any state other than 0, including -4 after an I/O error, may be reset.
        val ret = when (smartCardReaderStatus[slot - 1]) {
            0 -> -2
            else -> if (detectCard(slot) == 1) {
                try {
                    val atr = iIcc.init(convertPwSlotToA920Slot(slot).toByte())
                    smartCardReaderResetATR[slot - 1] = atr
                    // The historical bytes are taken from the ATR.
                    smartCardReaderHistoricalBytes[slot - 1] = historicalBytesOf(atr)
                    smartCardReaderStatus[slot - 1] = 2
                    0
                } catch (ex: Exception) {
                    Timber.e(ex)
                    -99
                }
            } else {
                -3
            }
        }
        return ret
    }


    /**
     * To get status of SmartCard Reader<br></br>
     *
     * @param slot  the slot number<br></br>
     * @return the slot status
     */
    override fun getStatus(slot: Int): Int {
        return smartCardReaderStatus[slot - 1]
    }

    override fun resetEx(slot: Int): ByteArray {
        var ret = ByteArray(0)
        // Returns an empty array when reset fails for any reason.
        if (reset(slot) == 0) {
            ret = smartCardReaderResetATR[slot - 1]
        }
        return ret
    }

    override fun getAtr(slot: Int): ByteArray {
        var ret = ByteArray(0)
        // For an unpowered slot the card is initialized directly, and the ATR and powered status
        // are stored. IccDevException gives an empty array.
        if (smartCardReaderStatus[slot - 1] == 2) {
            ret = smartCardReaderResetATR[slot - 1]
        } else {
            try {
                ret = iIcc.init(convertPwSlotToA920Slot(slot).toByte())
                smartCardReaderResetATR[slot - 1] = ret
                smartCardReaderHistoricalBytes[slot - 1] = historicalBytesOf(ret)
                smartCardReaderStatus[slot - 1] = 2
            } catch (ex: IccDevException) {
                Timber.e(ex)
            }

        }
        return ret
    }

    /**
     * To send apdu to card on open card slot<br></br>
     *
     * @param slot  the slot number<br></br>
     * @param apdu the apdu command<br></br>
     */
    override fun transmitAPDU(slot: Int, apdu: ByteArray): ByteArray {
        var ret = ByteArray(0)
        try {
            ret = iIcc.isoCommand(convertPwSlotToA920Slot(slot).toByte(), apdu)
        } catch (ex: Exception) {
            // Any failure marks the slot -4 and returns an empty array; the status stays -4 until
            // reset or close.
            smartCardReaderStatus[slot - 1] = -4
            Timber.e(ex)
        }

        return ret
    }

    /**
     * To detect Card is inserted or not
     *
     * @param slot  the slot number<br></br>
     */
    override fun detectCard(slot: Int): Int {
        return if (iIcc.detect(convertPwSlotToA920Slot(slot).toByte())) 1 else 0
    }

    /**
     * 获取Historical byte
     */
    override fun getHistoricalBytes(slot: Int): ByteArray {
        return smartCardReaderHistoricalBytes[slot - 1]
    }

    private fun historicalBytesOf(atr: ByteArray): ByteArray {
        if (atr.size < 2) return ByteArray(0)
        val k = atr[1].toInt() and 0x0F
        var y = atr[1].toInt() and 0xF0
        var i = 2
        while (true) {
            i += Integer.bitCount(y and 0x70)
            if ((y and 0x80) == 0) break
            if (i >= atr.size) return ByteArray(0)
            y = atr[i].toInt() and 0xF0
            i++
        }
        if (i >= atr.size) return ByteArray(0)
        return atr.copyOfRange(i, minOf(i + k, atr.size))
    }

}
