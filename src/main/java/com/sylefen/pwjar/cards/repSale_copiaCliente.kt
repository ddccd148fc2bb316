/*
 * Offers a client-voucher card with mail, print and finish buttons. Each listener sets WMLBrowser
 * variables, hands a target to WMLBrowser.go and ends the fragment through MainActivity. Mail is
 * available only when WAPRINT is "0" and vTipoTrx is not 15, 16 or 17. The same test appears in
 * onCreateView, the mail listener and the finish listener, so all three must stay in step.
 */
package com.sylefen.pwjar.cards

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.sylefen.posweb_app.R
import com.sylefen.pwjar.fragments.FragmentIdle
import com.renmevik.wmlsjava.WMLBrowser

class repSale_copiaCliente : FragmentIdle() {
    override fun onCreateView(inflater: LayoutInflater,
                              container: ViewGroup?,
                              savedInstanceState: Bundle?) : View? {
        super.onCreateView(inflater, container, savedInstanceState)

        val view = inflater.inflate(R.layout.fragment_voucher_cliente, container, false)

        view.findViewById<View>(R.id.bCorreo)!!.setOnClickListener(mCorreoClickListener)
        view.findViewById<View>(R.id.bImpresion)!!.setOnClickListener(mPrinterClickListener)
        view.findViewById<View>(R.id.bTerminarVenta)!!.setOnClickListener(mTerminarVenta)

        val sTrx = WMLBrowser.getVar("vTipoTrx")

        // LOGOWASPRINTED is reset every time the view is built, before any voucher is built.
        WMLBrowser.setVar("LOGOWASPRINTED", "0")
        // For example, WAPRINT "0" with vTipoTrx "1" gives the colored mail icon and calls
        // buildVoucher(0). vTipoTrx "16" gives the gray icon and builds nothing.
        if (WMLBrowser.getVar("WAPRINT").equals("0")
            && sTrx != "15" && sTrx != "16" && sTrx !="17"
        ) {
            view.findViewById<View>(R.id.bCorreo)!!.setBackgroundResource(R.drawable.email)
            (activity as MainActivity).buildVoucher(0)
        } else {
            view.findViewById<View>(R.id.bCorreo)!!.setBackgroundResource(R.drawable.email_gray)
        }

        return view
    }

    /**
     * When the mail test fails this does nothing, so the gray button is inert and the fragment
     * stays open. Otherwise it jumps to whatever target vAFTCOPIACL holds.
     */
    private val mCorreoClickListener = object : View.OnClickListener {
        override fun onClick(it: View) {
            val sTrx = WMLBrowser.getVar("vTipoTrx")
            if (WMLBrowser.getVar("WAPRINT").equals("0") && sTrx != "15" && sTrx != "16" && sTrx !="17") {
                WMLBrowser.setVar("vCorreo", "1")
                WMLBrowser.go(WMLBrowser.getVar("vAFTCOPIACL"))
                (activity as MainActivity).setVoucherType("0")
                (activity as MainActivity).endFragment()
            }
        }
    }

    private val mSMSClickListener = object : View.OnClickListener {
        override fun onClick(it: View) {
            (activity as MainActivity).disabledService()
        }
    }

    /**
     * Print always proceeds, whatever the value of WAPRINT. vCorreoCom is flagged only when
     * WAPRINT is "0".
     */
    private val mPrinterClickListener = object : View.OnClickListener {
        override fun onClick(it: View) {
            WMLBrowser.setVar("userevent", "keypad")
            WMLBrowser.setVar("userkey", "2")
            WMLBrowser.setVar("isPrintSelected", "1")
            if (WMLBrowser.getVar("WAPRINT").equals("0"))
                WMLBrowser.setVar("vCorreoCom", "1")
            WMLBrowser.go("$(P)Print.wml#client")
            (activity as MainActivity).setVoucherType("1")
            (activity as MainActivity).endFragment()
        }
    }

    private val mTerminarVenta = object : View.OnClickListener {
        override fun onClick(it: View) {
            val sTrx = WMLBrowser.getVar("vTipoTrx")

            // With mail available, the finish button stores a script target in JARNEXTCARD and
            // goes to the processing target.
            if (WMLBrowser.getVar("WAPRINT").equals("0")
                && sTrx != "15" && sTrx != "16" && sTrx !="17"
            ) {
                WMLBrowser.setVar("JARNEXTCARD", "\$(P)signature.wsc#sendingVoucher")
                WMLBrowser.go("\$(P)proces.wml#sando")
            } else {
                // Otherwise it goes to PUCANCEL. When WAEncuestaEnabled and vTipoTrx are both "1",
                // it goes to the encuesta card instead and stores PUCANCEL in JARNEXTCARD, which
                // encuesta_webview uses as its back-press target.
                var url = "\$(PUCANCEL)"

                if(WMLBrowser.getVar("WAEncuestaEnabled") == "1" && WMLBrowser.getVar("vTipoTrx") == "1" ){
                    url = "\$(P)encuesta.wml#webview"
                    WMLBrowser.setVar("JARNEXTCARD", "\$(PUCANCEL)");
                }
                
                WMLBrowser.go(url)
            }
            (activity as MainActivity).endFragment()
        }
    }
}
