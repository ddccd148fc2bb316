/*
 * Adapts the PAX A920 PIN pad implementation by wrapping its inherited PPComp listener. Each
 * callback is forwarded to the original listener, but messages are filtered or translated first
 * and PIN entry progress is broadcast inside the app. Dialogs from showDialogEx are suppressed.
 * The internal PED's input box is also turned off before the pad opens.
 */
package com.sylefen.pwjar.pinpad

import android.content.Context
import android.content.Intent
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import br.com.talrezo.ppcompandroid.PPCompAndroid
import com.sylefen.pwhal.pax.a920.PinPadPaxA920Impl
import com.pax.dal.entity.EPedType
import com.pax.neptunelite.api.NeptuneLiteUser

class PINPadInterface(private val ctxt: Context) : PinPadPaxA920Impl(ctxt){

    init {
        // The original listener is captured before the replacement so that delegation reaches it
        // rather than the wrapper itself.
        val superListener = this.ippCompListener
        this.ippCompListener = (object : PPCompAndroid.IPPCompListener {
            override fun testCancel(): Int {
                return superListener.testCancel()
            }
            override fun ledCallback(b: Byte): Int {
                return superListener.ledCallback(b)
            }
            override fun message(s: String, type: PPCompAndroid.MessageType?): Int {
                var text = s
                // Messages containing these phrases return 0 without being forwarded; the tests
                // use the original text s, so translations only change what is forwarded.
                if (s.contains("aguarde a senha", ignoreCase = true)) {
                    return 0
                }
                if (s.contains("senha bloqueada", ignoreCase = true)) {
                    text = "CONTRASE\u00d1A BLOQUEADA"
                }
                // The match needs the exact line break between the two phrases.
                if (s.contains("cartao com erro\nou mal inserido", ignoreCase = true)) {
                    text = "TARJETA CON ERROR\nO MAL INSERTADO"
                }
                if (s.contains("valor", ignoreCase = true)) {
                    return 0
                }

                return superListener.message(text, type)
            }
            override fun menu(title: String?, options: Array<out String>?, selection: Int): Int {
                return superListener.menu(title, options, selection)
            }
            override fun pindata(s: String?, i: Int): Int {
                // Any non-negative count is sent as the "insertPin" extra on an "insert-pin" local
                // broadcast, and the call is always forwarded afterwards.
                if (i >= 0) {
                    val intent = Intent("insert-pin").putExtra("insertPin", i)
                    LocalBroadcastManager.getInstance(ctxt).sendBroadcast(intent)
                }
                return superListener.pindata(s, i)
            }
        })
    }


    override fun showDialogEx(msg: String, title: String) {
        // No dialog is shown
    }

    override fun open(): Int {
        // showInputBox is called with false on the internal PED before the inherited open runs,
        // and the inherited result is returned.
        NeptuneLiteUser
                .getInstance()
                .getDal(ctxt)
                .getPed(EPedType.INTERNAL)
                .showInputBox(false, "")
        return super.open()
    }
}
