/*
 * Runs one load update with fixed relative directories, using the local file system and console
 * logging.
 */
package com.sylefen.tatest

import java.io.FileNotFoundException

class Main
{
    companion object {
        @JvmStatic
        fun main(args: Array<String>) {
            val fileAccess = JvmFileAccessImpl()
            val logInterface = LogInterfaceImpl()
            val loadUpdater = LoadUpdater(fileAccess, logInterface)

            // Relative paths resolve against the working directory; the target tree must already
            // contain default/i/ta.db.
            loadUpdater.fullPathToLoad = "posweb_acme_new"
            loadUpdater.poswebDataPath = "posweb_acme_final"

            try {
                // The false result for empty paths is ignored. Only FileNotFoundException is
                // caught here, so other exceptions propagate out of main.
                loadUpdater.updateLoad()

            } catch (e: FileNotFoundException) {
                println(e)
            }
        }
    }
}
