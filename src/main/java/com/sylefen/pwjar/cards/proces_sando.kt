/*
 * Shows a processing card whose title keeps the layout's text unless WMLBrowser variables select
 * the closing or mail message. It also sets MainActivity.isRunningGetCard before returning the
 * view.
 */
package com.sylefen.pwjar.cards

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.sylefen.posweb_app.R
import com.sylefen.pwjar.fragments.AnimationFragment
import com.renmevik.wmlsjava.WMLBrowser

class proces_sando : AnimationFragment() {
    init {
        _default = "$(P)sale2.wsc#processISO(0)"
    }
    
    override fun onCreateView(inflater: LayoutInflater?,
                              container: ViewGroup?,
                              savedInstanceState: Bundle?) : View? {

        super.onCreate(savedInstanceState)

        // inflater may be null. In that case v and msg are null, no text is set, and null is
        // returned.
        val v = inflater?.inflate(R.layout.fragment_processando, container, false)
        val msg = v?.findViewById<TextView>(com.sylefen.pwjar.R.id.title)

        if(WMLBrowser.getVar("vCierreObserver").equals("1") && msg != null) {
            msg.text = getResources().getText(R.string.cierreStart)
        }

        // The mail check runs after the closing check, so when both hold, the mail text is the one
        // shown. An empty vCorreoCliente keeps the earlier text.
        if(WMLBrowser.getVar("WAPRINT").equals("0") && WMLBrowser.getVar("vCorreo").equals("1")){
            val correoCliente = WMLBrowser.getVar("vCorreoCliente")

            if(correoCliente.length > 0 && msg != null) {
                msg.text = getResources().getText(R.string.correoProcess)
            }
        }

        MainActivity.isRunningGetCard = true

        return v
    }
}
