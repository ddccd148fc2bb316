/*
 * Writes every message to standard output; for an exception it prints the message and then the
 * stackTrace array object.
 */
package com.sylefen.tatest

class LogInterfaceImpl : LogInterface {
    override fun log(string: String) {
        println(string)
    }

    override fun logError(string: String) {
        println(string)
    }

    override fun logError(e: Exception) {
        println(e.message)
        println(e.stackTrace)
    }
}
