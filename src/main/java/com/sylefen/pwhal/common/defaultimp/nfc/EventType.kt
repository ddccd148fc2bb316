/*
 * Kinds of events published on the shared NFC activity observable.
 */
package com.sylefen.pwhal.common.defaultimp.nfc

public enum class EventType {
    OPENED_NFC_ACTIVITY,
    STOPPED_NFC_ACTIVITY,
    FOUND_TAG,
    REQUEST_FINISH_ACTIVITY
}
