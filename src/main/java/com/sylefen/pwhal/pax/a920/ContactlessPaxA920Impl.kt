/*
 * Drives the terminal's internal contactless reader through the DAL's IPicc. open and close switch
 * the reader on and off, detectCard polls for a card and keeps its serial, and transmitAPDU
 * exchanges ISO commands. Results are int codes kept in state: 1 card found, 0 closed, -1 not
 * open, -2 detection timed out, -9 detection cancelled. detectCard and the card activation calls
 * return -1 unless open has been called first.
 */
package com.sylefen.pwhal.pax.a920

import android.content.Context

import com.sylefen.pwhal.common.coordinator.CoordinatorContract
import com.sylefen.pwhal.common.util.Util
import com.sylefen.pwhal.pax.a920.util.DeviceProvider
import com.pax.dal.IPicc
import com.pax.dal.entity.EDetectMode
import com.pax.dal.entity.EPiccType
import com.pax.dal.entity.PiccCardInfo
import com.pax.dal.exceptions.PiccDevException

import java.util.concurrent.atomic.AtomicReference

import timber.log.Timber

class ContactlessPaxA920Impl (mContext : Context)
    : CoordinatorContract.Contactless
{
    private val context : Context = mContext
    private var isOpen         = false
    private var isActive       = false
    private var isDetecting    = false
    @Volatile private var isToCancelDetect = false //Enable/disable flag used to cancel detectCard
    // Holds the last result code; it stays -100 until close or detectCard sets it, because open
    // never touches it.
    private val state          = AtomicReference<Int>(-100)
    private var mCurrentTagAttr     =  ByteArray(0)

    private var pIcc : IPicc = DeviceProvider.getInstance().getDal(context).getPicc(EPiccType.INTERNAL)

    override fun setNfcListener(listener: CoordinatorContract.NFCListener) {}

    override fun initialize() {}

    override fun open(): Int {
        var ret = 0
        isOpen = true
        pIcc.open()
        return ret
    }
    override fun close(): Int {
        if(isOpen) {
            isOpen = false
            // Also ends any detectCard loop still running on another thread, since the loop checks
            // this flag on every pass.
            isToCancelDetect = true
            try {
                pIcc.close()
            } catch (e: PiccDevException) {
                Timber.e(e)
            }
            state.set(0)
        } else {
            state.set(-1)
        }
        return state.get()
    }


    // Returns the last successfully detected serial as hex, or an empty string if no card was ever
    // found. cardIndex is not used, and close does not clear the stored serial.
    override fun getUID(cardIndex: Int): String {
        var ret = ""
        if (mCurrentTagAttr.isNotEmpty()) {
            ret = Util.ByteArrayToHexString(mCurrentTagAttr)
        }

        return ret
    }


    override fun detectCard(maxNumberOfCards: Int, timeout: Long): Int {
        if(isOpen) {
            isDetecting = true
            isToCancelDetect = false
            var cardInfo : PiccCardInfo? = null
            val startTimeStamp = System.currentTimeMillis()
            var actualTimeStamp = startTimeStamp
            state.set(-2)
            // Polls about every 100 ms until a card answers, the timeout passes or a cancel is
            // requested. For example, a timeout of 300 gives roughly four polls, at about 0, 100,
            // 200 and 300 ms. The loop then returns -2.
            while ( cardInfo == null && (actualTimeStamp - startTimeStamp < timeout) && !isToCancelDetect) {
                try {
                    actualTimeStamp = System.currentTimeMillis()
                     cardInfo = pIcc.detect(EDetectMode.EMV_AB)
                    Thread.sleep(100)

                } catch (exx: Exception) {
                    Timber.e(exx)
                }
            }
            // A cancel wins over a found card, and the flag is cleared so the next detectCard
            // starts fresh.
            if (isToCancelDetect) {
                state.set(-9)
                isToCancelDetect = false
            } else if (cardInfo != null) {
                state.set(1)
                mCurrentTagAttr = cardInfo.serialInfo
            }
            isDetecting = false
        } else {
            state.set(-1)
        }
        return state.get()
    }

    // Returns true only while a detection loop is running; the loop sees the flag at its next
    // condition check.
    override fun abortDetectCard(): Boolean {
        var ret = false
        if(isDetecting) {
            ret = true
            isToCancelDetect = true
        }
        return ret
    }
    // Only records the flag: no reader command is sent and cardIndex is ignored.
    override fun activateCard(cardIndex: Int): Int {
        var ret = 0
        if(isOpen) {
            isActive = true
        } else {
            ret = -1
        }

        return ret
    }

    override fun deactivateCard(cardIndex: Int): Int {
        var ret = 0
        if(isOpen) {
            isActive = false
        } else {
            ret = -1
        }
        return ret
    }

    override fun transmitAPDU(cardIndex: Int, apdu: ByteArray): ByteArray {
        var ret = kotlin.byteArrayOf(111, 1)
        // If the card has gone, the DAL throws, and the fixed two-byte array set above is returned
        // in place of a response.
        try {
            ret = pIcc.isoCommand(0, apdu)
        }catch (e: PiccDevException){
            Timber.e("CARD ABSENT!!\n" + e)
        }
        return ret
    }
}
