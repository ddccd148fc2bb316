/*
 * Pairs an event type with an optional payload, the Tag for FOUND_TAG.
 */
package com.sylefen.pwhal.common.defaultimp.nfc

public data class NFCConnectionEvent (
        val eventType: EventType,
        val arg: Any?
)
