package com.sylefen.pwhal.common.defaultimp.network

/**
 * Reported when no Wi-Fi signal reading is available.
 */
const val wifiPercentNotAvailable = 0
const val wifiRssiNotAvailable = 99
