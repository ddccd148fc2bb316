/*
 * Polls the device's magnetic stripe reader and chip card slot on background threads and reports
 * swipes and card insert or remove changes through Hal.Event.CallBack. Each reader has a start and
 * stop pair. Start clears an abort flag and launches a polling thread unless a recorded one is
 * still alive. Stop sets the flag, interrupts the thread and drops it, and the loop exits after
 * its current pass. Each loop body holds its own lock, so a newly started thread waits until an
 * earlier one has left its loop.
 */
package com.sylefen.pwhal.pax.a920.util

import com.sylefen.pwhal.common.coordinator.Hal
import com.pax.dal.IDAL
import com.pax.dal.IIcc
import com.pax.dal.IMag
import com.pax.dal.entity.TrackData

import java.util.concurrent.atomic.AtomicReference

import timber.log.Timber

class CardEventListener(
        var callBack: Hal.Event.CallBack,
        private val dal: IDAL
) {

    companion object {
        const val TRACK1: Int = 1
        const val TRACK2: Int = 2
        const val TRACK3: Int = 3
    }

    /**
     * Fetched from the DAL on first use, so constructing the listener does not touch the device
     * modules.
     */
    private val magneticModule: IMag by lazy {
        dal.mag
    }

    private val iccModule: IIcc by lazy {
        dal.icc
    }

    /**
     * Set by stopICCListener and checked at the end of each pass of the chip polling loop;
     * startICCListener clears it.
     */
    private var shouldAbortDetectCardThread = AtomicReference<Boolean>(false)

    private var shouldAbortMagReaderThread = AtomicReference<Boolean>(false)

    private val lockMagReader = Any()

    private val lockICCReader = Any()

    private var magReaderThread: Thread? = null

    private var verifyRemoveCardThread: Thread? = null

    private var isPresent = false

    /**
     * The stripe reader is opened and reset on every start, even when a still-alive polling thread
     * is kept instead of a new one being started.
     */
    fun startMagListener() {
        magneticModule.open()
        magneticModule.reset()
        shouldAbortMagReaderThread.set(false)

        // A new thread is started only when none is recorded or the recorded one has finished.
        if (magReaderThread != null) {
            if (!magReaderThread!!.isAlive) {
                startMagReaderThread()
            } else {
                Timber.d("startMagListener already runing check looping")
            }
        } else {
            startMagReaderThread()
        }
        Timber.d("starting to read event SWIPE")

    }

    fun stopMagListener() {
        Timber.d( "stoping to read event SWIPE")
        magneticModule.close()
        shouldAbortMagReaderThread.set(true)
        if (magReaderThread != null) {
            magReaderThread!!.interrupt()
        }
        // Clearing the reference lets the next start create a fresh thread even if the old one is
        // still finishing its loop.
        magReaderThread = null
    }

    fun startICCListener() {
        /* Check ICC card - begin */
        shouldAbortDetectCardThread.set(false)
        if (verifyRemoveCardThread != null) {
            if (!verifyRemoveCardThread!!.isAlive) {
                startICCDetectThread()
            } else {
                Timber.d("startICCListener already runing check looping")
            }
        } else {
            startICCDetectThread()
        }
        Timber.d("starting to read event ICC CARD")

    }

    /**
     * Turns off the slot LED that startICCDetectThread turned on.
     */
    fun stopICCListener() {
        Timber.d("stoping to read event ICC CARD")
        iccModule.light(false)
        shouldAbortDetectCardThread.set(true)

        if (verifyRemoveCardThread != null) {
            verifyRemoveCardThread!!.interrupt()
        }
        verifyRemoveCardThread = null
        /* Check ICC card - end */
    }

    private fun startMagReaderThread() {
        magReaderThread = Thread(runnableMagReader)
        magReaderThread?.start()
    }

    private val runnableMagReader = Runnable {
        synchronized(lockMagReader) {
            // The do-while makes at least one pass even if the abort flag is already set, and a
            // swipe is read and sent only when isSwiped reports one.
            do {
                // If a swipe was detected
                if (magneticModule.isSwiped) {
                    sendMagEvt(magneticModule.read())
                }
            } while(!shouldAbortMagReaderThread.get())
            Timber.d("Stop reading magnetic stripe**************")
        }
    }

    private fun startICCDetectThread() {
        // Turns on led to indicate it's ready for reading
        iccModule.light(true)
        verifyRemoveCardThread = Thread(runnableVerifyRemoveCard)
        verifyRemoveCardThread?.start()

    }

    private val runnableVerifyRemoveCard = Runnable {
        synchronized(lockICCReader) {
            // The first reading is only a baseline, so a card already inserted when polling begins
            // raises no insert event; only changes from it are reported.
            var lastICCReadState = isCardPresent()
            Timber.d("Starting looping isCardPresent=" + lastICCReadState)
            do {
                isPresent = isCardPresent()
                if (isPresent != lastICCReadState) {
                    lastICCReadState = isPresent
                    // Insertion and removal are each reported as their own fixed code passed to
                    // onSmartEvent.
                    if (isPresent) { // Inserted
                        callBack.onSmartEvent(8192L)
                    } else { // removed
                        callBack.onSmartEvent(524288L)
                    }
                }
            } while(!shouldAbortDetectCardThread.get())
            Timber.d("Stop looping isCardPresent**************")
        }
    }

    /**
     * Detection errors are logged and count as no card, so a failing detect while a card was seen
     * is reported as a removal.
     */
    private fun isCardPresent(): Boolean {
        var isCardPresent = false
        try {
            isCardPresent = iccModule.detect(0.toByte())
        } catch (error: Exception) {
            Timber.e(error)
        }
        return isCardPresent
    }

    private fun sendMagEvt(trackData: TrackData) {
        Timber.d("***SWIPE")
        var track1Data = ""
        var track2Data = ""
        var track3Data = ""
        // A zero result code sends all three tracks as empty strings with length 0; otherwise each
        // track is taken only if its own bit is set.
        if (trackData.resultCode != 0) {
            track1Data = getTrack(trackData, TRACK1)
            track2Data = getTrack(trackData, TRACK2)
            track3Data = getTrack(trackData, TRACK3)
        }

        Timber.d("track1Len=${track1Data.length}")
        Timber.d("track2Len=${track2Data.length}")
        Timber.d("track3Len=${track3Data.length}")

        callBack.onMagneticEvent(track1Data, track1Data.length, track2Data, track2Data.length, track3Data, track3Data.length)
    }

    /**
     * Each track has its own bit in resultCode: 0x01, 0x02 and 0x04 for tracks 1 to 3. For
     * example, resultCode 0x05 returns track1 and track3 and leaves track2 empty, and an unknown
     * track number gives "".
     */
    private fun getTrack(trackData: TrackData, trackNumber: Int): String {
        var ret = ""
        when (trackNumber) {
            TRACK1 -> {
                if (trackData.resultCode and 0x01 == TRACK1) {
                    ret = trackData.track1
                }
            }
            TRACK2 -> {
                if (trackData.resultCode and 0x02 == TRACK2) {
                    ret = trackData.track2
                }
            }
            TRACK3 -> {
                if (trackData.resultCode and 0x04 == 0x04) {
                    ret = trackData.track3
                }
            }
        }
        return ret
    }

}
