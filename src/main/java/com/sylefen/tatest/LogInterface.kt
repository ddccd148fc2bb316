/*
 * Defines logging for plain messages, error messages and exceptions.
 */
package com.sylefen.tatest

interface LogInterface {
    fun log(string: String)
    fun logError(string: String)
    fun logError(e: Exception)
}
