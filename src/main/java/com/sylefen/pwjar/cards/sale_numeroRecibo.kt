/*
 * Lets the user type a receipt reference for a cancellation and passes it to the WML script layer.
 * fillTitle clears the bound variable and sets up field 1. OK stores the input and runs the search
 * script, and Cancel runs the cancel action. Both then close the fragment through MainActivity.
 */
package com.sylefen.pwjar.cards

import android.app.AlertDialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button

import com.sylefen.posweb_app.R
import com.sylefen.pwjar.fragments.FragmentInput
import com.renmevik.wmlsjava.WMLBrowser

class sale_numeroRecibo : FragmentInput() {

    /**
     * Input 1 is handled before go, so whatever setInputVal writes is already in place when the
     * script starts.
     */
    override fun okClick() {
        setInputVal(1)
        WMLBrowser.go("\$(P)refund.wsc#buscaRecibo()")
        (activity as MainActivity).endFragment()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Set before delegating, so the base class inflates this layout instead of its own.
        layoutId = R.layout.fragment_insert_receipt
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun cancelClick() {
        WMLBrowser.go("@\$(PUCANCEL)")
        (activity as MainActivity).endFragment()
    }

    /**
     * Shows a help dialog. Both of its buttons only dismiss it, and neither changes any state.
     */
    fun ayuda() {
        val context = view!!.context
        val dialogBuilder = AlertDialog.Builder(context)
        val layoutView = LayoutInflater.from(view!!.context).inflate(R.layout.dialog_voucher, null)
        dialogBuilder.setView(layoutView)

        val alertDialog = dialogBuilder.create()
        alertDialog.show()

        val btnConfirm = layoutView.findViewById<Button>(R.id.confirmBt)!!
        val btnClose = layoutView.findViewById<Button>(R.id.closeBt)!!

        btnConfirm.setOnClickListener {
            alertDialog.dismiss()
        }

        btnClose.setOnClickListener{
            alertDialog.dismiss()
        }
    }

    override fun fillTitle() {

        // Cleared first so that a reference left from an earlier cancellation does not prefill
        // field 1.
        WMLBrowser.setVar("vNumReciboCanc","")

        setTitleText(getString(R.string.anulacion_title))

        enableOkButton()
        enableCancelButton()

        val ayudaBt = view!!.findViewById<Button>(R.id.ayudaBt)!!
        ayudaBt.setOnClickListener {
            ayuda()
        }

        setLabelText(1, "\n            #. REFERENCIA: ")

        editTexts[1]!!.setEms(3)
        setEditTextAttribs(1,
            "vNumReciboCanc",
            "",
            "4N",
            "",
            "center",
            "",
            "",
            ".",
            "",
            "",
            "false",
            "false",
            "")

    }
}
