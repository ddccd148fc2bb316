/*
 * Card-insertion screen that shows the sale amount and currency symbol from WML browser variables,
 * and offers a QR button unless one of several variable checks rules it out. The QR button and
 * click() both abort the PIN pad, and each first sets its own browser flag.
 */
package com.sylefen.pwjar.cards

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import com.sylefen.posweb_app.R
import com.sylefen.pwjar.fragments.AnimationFragment
import com.renmevik.wmlsjava.PINPad
import com.renmevik.wmlsjava.WMLBrowser
import timber.log.Timber

class Insert_Card : AnimationFragment() {

    init {
        _default = "\$(P)sale.wsc#afterEnterTip"
    }

    /**
     * Sets TYPECARDNUMBER instead of the TYPEQR flag that the QR button sets, then aborts the PIN
     * pad just as that button does.
     */
    override fun click() {
        WMLBrowser.setVar("TYPECARDNUMBER", "1")
        PINPad.abort()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        super.onCreate(savedInstanceState)

        // Pass_Card and PreInsert_Card set this same shared MainActivity flag.
        MainActivity.isRunningGetCard = true

        val view = inflater.inflate(R.layout.fragment_getcard, container, false)
        val tvCurrency = view.findViewById<TextView>(R.id.currencySymbol)!!
        tvCurrency.text = WMLBrowser.getVar("vCurrencySimbol")

        val tv = view.findViewById<TextView>(R.id.amount)!!
        try {
            val rAmount = WMLBrowser.getVar("rAmountp")
            // Drops the first three characters of rAmountp. A value shorter than three throws, and
            // the catch then shows "0".
            val s = rAmount.substring(3)
            tv.text = s
        } catch (e: Exception) {
            tv.text = "0"
            Timber.e("[CRASH NIUBIZ] Inser_card = %s", Log.getStackTraceString(e))
        }

        WMLBrowser.setVar("sQRVerify", "0")

        var btnQR = view.findViewById<Button>(R.id.buttonQR)!!
        btnQR.setOnClickListener {
            WMLBrowser.setVar("TYPEQR", "1")
            PINPad.abort()
        }

        // Any single matching check hides the button. For example, vTipoTrx "10" alone hides it.
        // So does WAQRACTIVADO holding anything but "1", or WAMultiComercio holding anything but
        // "N".
        if (WMLBrowser.getVar("PLOGOMONO").compareTo("") != 0 ||
            WMLBrowser.getVar("vFbQr").compareTo("") != 0 ||
            WMLBrowser.getVar("vTipoTrx").compareTo("15") == 0 ||
            WMLBrowser.getVar("vTipoTrx").compareTo("16") == 0 ||
            WMLBrowser.getVar("vTipoTrx").compareTo("17") == 0 ||
            WMLBrowser.getVar("vTipoTrx").compareTo("10") == 0 ||
            WMLBrowser.getVar("WAMultiComercio").compareTo("N") != 0 ||
            WMLBrowser.getVar("WATipoMonedaSelec").compareTo("0") != 0 ||
            WMLBrowser.getVar("vTipoTrx").compareTo("2") == 0 ||
            WMLBrowser.getVar("vTipoTrx").compareTo("6") == 0 ||
            WMLBrowser.getVar("vFlujoDCC").compareTo("3") == 0 ||
            WMLBrowser.getVar("WAQRACTIVADO").compareTo("1") != 0 ||
            WMLBrowser.getVar("vCash").compareTo("1") == 0) {
            btnQR.visibility = View.INVISIBLE
        }


        return view
    }
}
