package com.sylefen.pwjar.cards

import android.content.Intent
import android.net.Uri
import com.sylefen.pwjar.fragments.FragmentWebview
import java.io.BufferedReader
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.CountDownLatch

/** Connect and read timeout of the hash request, in ms: fillTitle waits on it on the UI thread. */
private const val HASH_TIMEOUT_MS = 2000

/**
 * Card de encuesta. La misma hereda de [FragmentWebview] y abre la aplicación de Queop.
 *
 * Herencia: [FragmentWebview]->[encuesta_webview]
 */
open class encuesta_webview : FragmentWebview() {

    override fun fillTitle() {
        // Builds the reference $(JARNEXTCARD), so going back follows whatever that variable holds
        // instead of a fixed card.
        setOnBackPressedUrl("$("+ "JARNEXTCARD"  + ")")

        // getHash blocks until the request ends or times out. An empty result means callQueop
        // launches nothing.
        val hashAux = getHash("https://api.queop.com/getHashByDevice?id_instancia=YOUR_INSTANCE_ID&device="+getDeviceSerialNumber())
        callQueop(hashAux)
    }


    /**
     * Obtiene el hash de Queop mediante una consulta al servidor de Queop.
     */
    fun getHash(sUrl: String) : String{
        // The request runs on a separate thread, and the latch makes this call wait for it before
        // returning.
        val latch = CountDownLatch(1)
        // Stays empty if the request fails or no line holds "hash":.
        var hash = ""

        val thread1 = Thread{

            //Se instancia la clase _URL_ que permite el realizar conexiones mediante URL.
            try {
                val url = URL(sUrl)
                //Se realiza la conexión.
                val con = url.openConnection() as HttpURLConnection
                con.requestMethod = "GET"
                con.connectTimeout = HASH_TIMEOUT_MS
                con.readTimeout = HASH_TIMEOUT_MS
                //Se obtienen los datos devueltos por el servidor.
                BufferedReader(InputStreamReader(con.inputStream)).use {br ->
                    var line = br.readLine()

                    // Skips lines until one contains "hash":. If none does, line ends null, the !!
                    // below throws, and the catch leaves hash empty.
                    while(line != null && ! line.contains("\"hash\":")){
                        line = br.readLine()
                    }

                    // Strips the key, quotes, colons and braces, so the line {"hash":"abc"} gives
                    // abc.
                    line = line!!.replace("\"hash\":","")
                    line = line.replace("\"","")
                    line = line.replace(":","")
                    line = line.replace("}","")
                    line = line.replace("{","")
                    hash = line
                }

            } catch (e : Exception){
                e.printStackTrace()
            }
            // Counted down after the catch as well, so await always returns, even when the request
            // fails or times out.
            latch.countDown()

        }
        thread1.start()

        try {
            // If interrupted, returns whatever hash holds at that moment, possibly empty.
            latch.await()
        } catch (e: InterruptedException) {
            e.printStackTrace()
        }

        return hash
    }

    /**
     * Abre la aplicación Queop mediante el hash recibido.
     */
    open fun callQueop(hash: String){
        val urlQueop = "https://qr.queop.com/services/startApp.php?h="
        val iQr = Intent(Intent.ACTION_VIEW)
        // An empty hash skips the launch entirely.
        if(hash.length > 0){
            iQr.data = Uri.parse(urlQueop +hash)
            iQr.setClassName("com.dialibre.queopLite", "com.dialibre.queopLite.activities.StartApp")
            startActivityForResult(iQr, 8080);
        }
    }

}
