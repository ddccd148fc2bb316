/*
 * A HandlerThread named ScannerHandlerThread that runs onLooperPrepared and starts itself on
 * construction.
 */
package com.sylefen.pwjar.util

import android.os.HandlerThread

class ScannerHandlerThread : HandlerThread("ScannerHandlerThread") {

    init {
        this.prepareHandler()
        super.start()
    }

    private fun prepareHandler() {
        this.onLooperPrepared()
    }
}
