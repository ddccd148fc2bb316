/*
 * Shows two amounts for the user to choose between: one under the vLCurrCodeAlp code with a
 * matching flag, and one under a fixed code, plus the exchange-rate text. Tapping either card
 * stores a keypad event and key in the WML browser and jumps to the selectDCC anchor. The language
 * button opens another card URL instead. Each of these paths cancels the shared 20-second
 * countdown and ends the fragment. If nothing is tapped, the countdown sends the browser to
 * $(PUCANCEL).
 */
package com.sylefen.pwjar.cards

import android.os.Bundle
import android.os.CountDownTimer
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import com.sylefen.posweb_app.R
import com.sylefen.pwjar.fragments.FragmentIdle
import com.sylefen.pwjar.util.formatToCurrency
import com.sylefen.pwjar.util.getFlagId
import com.sylefen.pwjar.util.javaCardToPWUrl
import com.renmevik.wmlsjava.Lang
import com.renmevik.wmlsjava.WMLBrowser

class New_DCC : FragmentIdle() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        layoutId = R.layout.fragment_new_dcc
        view = inflater.inflate(layoutId, container, false)
        fillTitle()
        return view
    }

    private fun onPesosClick() {
        WMLBrowser.setVar("userevent", "keypad")
        WMLBrowser.setVar("userkey", "2")
        WMLBrowser.go("\$(P)sale.wsc#selectDCC")
        // Cancelling before endFragment stops the pending timeout from later also navigating to
        // $(PUCANCEL).
        countDownTimer.cancel()

        endFragment()
    }

    private fun onExtranjeroClick() {
        // The two card handlers differ only in userkey: "1" here and "2" for the other card.
        WMLBrowser.setVar("userevent", "keypad")
        WMLBrowser.setVar("userkey", "1")
        WMLBrowser.go("\$(P)sale.wsc#selectDCC")
        countDownTimer.cancel()
        endFragment()
    }


    private fun onEsLangCLick(){
        WMLBrowser.go(javaCardToPWUrl("sale_DCC"))
        countDownTimer.cancel()
        endFragment()
    }

    override fun fillTitle() {
        WMLBrowser.setVar("VWKIDL", "")
        WMLBrowser.setVar("VWKURL", "")

        setTitleText(getString(R.string.dcc_title))

        val ext = view.findViewById<CardView>(R.id.ext)!!
        val nat = view.findViewById<CardView>(R.id.nat)!!
        val es = view.findViewById<Button>(R.id.es)!!

        val exAmount = ext.findViewById<TextView>(R.id.amount)!!
        // Dots are stripped before parsing, so "12.50" becomes 1250, which is then passed to
        // formatToCurrency.
        exAmount.text = getString(R.string.currency_amount,
                WMLBrowser.getVar("vLCurrCodeAlp"),
                formatToCurrency(Lang.parseInt(WMLBrowser.getVar("vValDCC").replace(".", ""))))

        val nationalAmount = nat.findViewById<TextView>(R.id.amount)!!
        nationalAmount.text = getString(R.string.currency_amount,
                "PED",
                formatToCurrency(Lang.parseInt(WMLBrowser.getVar("vValNac").replace(".", ""))))

        val cambio = view.findViewById<TextView>(R.id.cambio)!!
        cambio.text = getString(R.string.cambio_text, WMLBrowser.getVar("vExcRatDCCp"), WMLBrowser.getVar("vLCurrCodeAlp"))

        val exFlag = ext.findViewById<ImageView>(R.id.flag)!!
        val currCode = WMLBrowser.getVar("vLCurrCodeAlp")
        exFlag.setImageResource(getFlagId(currCode))


        ext.setOnClickListener{
            onExtranjeroClick()
        }

        nat.setOnClickListener{
            onPesosClick()
        }

        es.setOnClickListener{
            onEsLangCLick()
        }

        // The timer is created and started each time fillTitle runs. It ticks every 100 ms, but
        // only onFinish acts, after 20 s.
        countDownTimer = object: CountDownTimer(20 * 1000, 100){
            override fun onFinish() {
                WMLBrowser.go("$(PUCANCEL)")
                (activity as MainActivity).endFragment()
            }

            override fun onTick(p0: Long) {}

        }.start()
    }
}
