/*
 * Holds a privconf file's masked name and the text lines collected for it.
 */
package com.sylefen.tatest

data class PrivConf(val maskedName:String, val lines: ArrayList<String>)
