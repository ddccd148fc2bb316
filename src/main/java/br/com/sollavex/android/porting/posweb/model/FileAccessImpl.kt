/*
 * Serves FileAccess requests from the app's packaged assets through the supplied AssetManager.
 */
package br.com.sollavex.android.porting.posweb.model

import android.content.res.AssetManager
import com.sylefen.tatest.FileAccess
import java.io.IOException
import java.io.InputStream

class FileAccessImpl(private val assetManager: AssetManager) : FileAccess {

    override fun listDirectoryContent(path: String): ArrayList<String> {
        val ret = ArrayList<String>()
        // A null listing from AssetManager.list becomes an empty list rather than null.
        assetManager.list(path)?.let { ret.addAll(it) }
        return ret
    }

    @Throws(IOException::class)
    override fun open(path: String): InputStream {
        // Throws IOException when the asset is missing, and the caller must close the returned
        // stream.
        return assetManager.open(path)
    }
}
