/*
 * Client-copy card whose mail button is gray and has an empty listener, alongside a print button
 * and a finish button. Print stores a script target in vAFTCOPIACL, hands the print target to
 * WMLBrowser.go and sets voucher type "1". Finish goes to the PUCANCEL target. Both print and
 * finish end the fragment through MainActivity.
 */
package com.sylefen.pwjar.cards

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.sylefen.posweb_app.R
import com.sylefen.pwjar.fragments.FragmentIdle
import com.renmevik.wmlsjava.WMLBrowser

class repserv_copiaCliente2 : FragmentIdle() {
    override fun onCreateView(inflater: LayoutInflater,
                              container: ViewGroup?,
                              savedInstanceState: Bundle?) : View? {
        super.onCreateView(inflater, container, savedInstanceState)

        val view = inflater.inflate(R.layout.fragment_voucher_posserv, container, false)

        view.findViewById<View>(R.id.bCorreo)!!.setOnClickListener(mCorreoClickListener)
        view.findViewById<View>(R.id.bCorreo)!!.setBackgroundResource(R.drawable.email_gray)
        view.findViewById<View>(R.id.bImpresion)!!.setOnClickListener(mPrinterClickListener)
        view.findViewById<View>(R.id.bTerminarVenta)!!.setOnClickListener(mTerminarVenta)

        return view
    }

    /**
     * Clicks on the gray mail button have no effect, and the fragment stays open.
     */
    private val mCorreoClickListener = object : View.OnClickListener {
        override fun onClick(it: View) {
        }
    }

    private val mPrinterClickListener = object : View.OnClickListener {
        override fun onClick(it: View) {
            // vAFTCOPIACL is overwritten on every print click, before the go call.
            WMLBrowser.setVar("vAFTCOPIACL", "$(P)repserv.wsc#printCopiaCliente()")
            WMLBrowser.go("$(P)Print.wml#client")
            (activity as MainActivity).setVoucherType("1")
            (activity as MainActivity).endFragment()
        }
    }

    private val mTerminarVenta = object : View.OnClickListener {
        override fun onClick(it: View) {
            WMLBrowser.go("$(PUCANCEL)")
            (activity as MainActivity).endFragment()
        }
    }
}
