/*
 * Card-presentation screen that reuses the getcard layout with an animated GIF, a fixed title and
 * no QR button. It shows a sale amount chosen from WML browser variables.
 */
package com.sylefen.pwjar.cards

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import com.sylefen.posweb_app.R
import com.sylefen.pwjar.fragments.AnimationFragment
import com.renmevik.wmlsjava.WMLBrowser
import pl.droidsonroids.gif.GifDrawable
import pl.droidsonroids.gif.GifImageView

class Pass_Card : AnimationFragment() {

    init {
        _default = "\$(P)sale.wsc"
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        super.onCreateView(inflater, container, savedInstanceState)


        val amount = WMLBrowser.getVar("rAmountp")

        val view = inflater.inflate(R.layout.fragment_getcard, container, false)
        val res = activity.resources
        val gifDrawable = GifDrawable(res, R.drawable.passcard)
        val amationImageview = view.findViewById<GifImageView>(R.id.animationGif)!!
        val tvCurrency = view.findViewById<TextView>(R.id.currencySymbol)!!
        val title = view.findViewById<TextView>(com.sylefen.pwjar.R.id.title)!!
        val tv = view.findViewById<TextView>(R.id.amount)!!

        // The QR button is always hidden here, unlike Insert_Card, where visibility depends on
        // variable checks.
        view.findViewById<Button>(R.id.buttonQR)!!.visibility = View.INVISIBLE
        title.text =getString(R.string.getCard)

        MainActivity.isRunningGetCard = true
        amationImageview.setImageDrawable(gifDrawable)

        if (amount.isNotEmpty()) {
            // The DCC amount and code appear only when vFlujoDCC is "3" and vTipoTrx is not "2".
            // For example, vTipoTrx "2" falls back to rAmountp with vCurrencySimbol.
            if (WMLBrowser.getVar("vFlujoDCC").compareTo("3") == 0 && WMLBrowser.getVar("vTipoTrx").compareTo("2") != 0) {
                tv.text = WMLBrowser.getVar("vAmountDccp")
                tvCurrency.text = WMLBrowser.getVar("vLCurrCodeAlp")

            } else {
                // Shows rAmountp from its fourth character on, so an 8-character value leaves 5.
                tv.text = amount.substring(3)
                tvCurrency.text = WMLBrowser.getVar("vCurrencySimbol")
            }
        } else {
            // An empty rAmountp blanks both fields rather than showing a zero.
            tv.text = ""
            tvCurrency.text = ""
        }

     return view
    }

}
