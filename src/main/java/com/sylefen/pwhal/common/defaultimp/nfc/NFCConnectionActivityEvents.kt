/*
 * Observable holding the latest NFC event; setContent stores it under the object lock, then
 * notifies every observer on the calling thread.
 */
package com.sylefen.pwhal.common.defaultimp.nfc

import java.util.Observable

class NFCConnectionActivityEvents : Observable() {
    lateinit var event: NFCConnectionEvent
        @Synchronized get
        private set

    fun setContent(newValue: NFCConnectionEvent) {
        synchronized(this) {
            event = newValue
        }
        setChanged()
        notifyObservers()
    }
}
