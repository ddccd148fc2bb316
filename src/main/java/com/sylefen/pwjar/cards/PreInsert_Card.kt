/*
 * Shows vAmountOriginalp, vTipAmountp and vAmountp, each with the same vCurrencySimbol, and
 * disables the activity drawer. Five seconds after each start it hands off to Insert.wml#Card. The
 * timer field ties that task to the current start.
 */
package com.sylefen.pwjar.cards

import android.app.Fragment
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.sylefen.posweb_app.R
import com.renmevik.wmlsjava.WMLBrowser
import java.util.Timer
import java.util.TimerTask

class PreInsert_Card : Fragment() {
    /**
     * Holds a value only between onStart and onStop. The scheduled task compares against it to
     * check that it still belongs to the current start.
     */
    private var timer: Timer? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        super.onCreate(savedInstanceState)

        MainActivity.isRunningGetCard = true

        val view = inflater.inflate(R.layout.fragment_preinsert_card, container, false)
        val tvCurrency = view.findViewById<TextView>(R.id.currencySymbol)!!
        val propinaCurrency = view.findViewById<TextView>(R.id.propina_currencySymbol)!!
        val totalCurrency = view.findViewById<TextView>(R.id.total_currencySymbol)!!

        tvCurrency.text = WMLBrowser.getVar("vCurrencySimbol")
        propinaCurrency.text = WMLBrowser.getVar("vCurrencySimbol")
        totalCurrency.text = WMLBrowser.getVar("vCurrencySimbol")

        val tvAmount = view.findViewById<TextView>(R.id.amount)!!
        val propinaAmount = view.findViewById<TextView>(R.id.propina_amount)!!
        val totalAmount = view.findViewById<TextView>(R.id.total_amount)!!

        tvAmount.text = WMLBrowser.getVar("vAmountOriginalp")
        propinaAmount.text = WMLBrowser.getVar("vTipAmountp")
        totalAmount.text = WMLBrowser.getVar("vAmountp")

        (activity as MainActivity).disableDrawer()
        return view
    }

    override fun onStart() {
        super.onStart()

        // One-shot task that fires after 5 s and, on the main thread, moves to
        // Insert.wml#Card. Each onStart schedules one; onStop cancels it.
        val t = Timer()
        timer = t
        t.schedule(object : TimerTask() {
            override fun run() {
                // Runs on the Timer's background thread. Once the fragment is detached there is no
                // activity, so the task just returns.
                val act = activity as? MainActivity ?: return
                act.runOnUiThread {
                    // Cancelling the Timer cannot recall a Runnable already posted to the UI
                    // thread. This identity check drops that Runnable once onStop has nulled the
                    // field or a later onStart has replaced it.
                    if (timer !== t) return@runOnUiThread
                    WMLBrowser.go("\$(P)Insert.wml#Card")
                    act.endFragment()
                }
            }
        }, 5000)

    }

    override fun onStop() {
        timer?.cancel()
        timer = null
        super.onStop()
    }
}
