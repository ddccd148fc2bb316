/*
 * Implements the coordinator's contactless interface by forwarding every call, with the same
 * arguments and return value, to the wrapped Hal.Contactless instance.
 */
package com.sylefen.pwhal.common.defaultimp.nfc

import com.sylefen.pwhal.common.coordinator.CoordinatorContract
import com.sylefen.pwhal.common.coordinator.Hal

class ContactLessDefaultImp(val ctls: Hal.Contactless) : CoordinatorContract.Contactless {

    /**
     * The listener is ignored, so no NFC events are passed on through it.
     */
    override fun setNfcListener(listener: CoordinatorContract.NFCListener?) {}

    override fun getUID(cardIndex: Int): String {
        return ctls.getUID(cardIndex)
    }

    override fun open(): Int {
        return ctls.open()
    }

    override fun deactivateCard(cardIndex: Int): Int {
        return ctls.deactivateCard(cardIndex)
    }

    override fun abortDetectCard(): Boolean {
        return ctls.abortDetectCard()
    }

    override fun detectCard(maxNumberOfCards: Int, timeout: Long): Int {
        return ctls.detectCard(maxNumberOfCards, timeout)
    }

    override fun transmitAPDU(cardIndex: Int, apdu: ByteArray): ByteArray {
        return ctls.transmitAPDU(cardIndex, apdu)
    }

    override fun initialize() {
        ctls.initialize()
    }

    override fun close(): Int {
        return ctls.close()
    }

    override fun activateCard(cardIndex: Int): Int {
        return ctls.activateCard(cardIndex)
    }

}
