/*
 * Forwards LogInterface calls to Timber under one fixed tag: plain messages at debug level, and
 * exceptions and error text at error level.
 */
package br.com.sollavex.android.porting.posweb.model

import com.sylefen.tatest.LogInterface
import timber.log.Timber

class LogInterfaceImpl(private val tag: String) : LogInterface {

    override fun log(string: String) {
        Timber.tag(tag).d(string)
    }

    override fun logError(e: Exception) {
        Timber.tag(tag).e(e)
    }

    override fun logError(string: String) {
        Timber.tag(tag).e(string)
    }
}
