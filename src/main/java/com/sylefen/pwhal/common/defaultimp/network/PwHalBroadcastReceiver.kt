package com.sylefen.pwhal.common.defaultimp.network

/**
 * Shifting -128 left by one gives -256.
 */
const val wifiDbmNotAvailable = -128 shl 1
