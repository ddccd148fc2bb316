/*
 * Defines how code lists a directory's entry names and opens a file for reading.
 */
package com.sylefen.tatest

import java.io.InputStream

interface FileAccess {
    fun listDirectoryContent(path:String): ArrayList<String>
    fun open(path: String) : InputStream?
}
