/*
 * Implements FileAccess on the local file system using java.io.
 */
package com.sylefen.tatest

import java.io.File
import java.io.FileInputStream
import java.io.InputStream

class JvmFileAccessImpl : FileAccess {
    override fun listDirectoryContent(path: String): ArrayList<String> {
        val file = File(path)
        val ret = ArrayList<String>().apply {
            // When list() returns null, for example because the directory is missing, the result
            // is an empty list.
            addAll(file.list() ?: arrayOf())
        }

        return ret
    }

    override fun open(path: String): InputStream? {
        val file = File(path)
        // FileInputStream throws FileNotFoundException instead of returning null, so this never
        // returns null.
        return FileInputStream(file)
    }
}
