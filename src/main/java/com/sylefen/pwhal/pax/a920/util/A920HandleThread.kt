/*
 * Creates a HandlerThread named A920HandleThread that starts running as soon as it is constructed.
 */
package com.sylefen.pwhal.pax.a920.util

import android.os.HandlerThread

class A920HandleThread : HandlerThread("A920HandleThread") {

    init {
        prepareHandler()
        start()
    }

    private fun prepareHandler() {
        onLooperPrepared()
    }

}
