/*
 * Shows a yes/no question screen whose two buttons each carry an Option with a target URL, an
 * optional WML variable to set and a button label. The caller must assign yes and no, and
 * titleTextId unless the WML variable TitleEspecial is non-empty, before the view is created. The
 * question text comes from TitleEspecial when that variable has content, otherwise from the
 * titleTextId resource. A tap stores the option's variable if it has a name, navigates the WML
 * browser to the option's URL and then asks MainActivity to end this fragment.
 */
package com.sylefen.pwjar.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import com.sylefen.posweb_app.R
import com.sylefen.pwjar.cards.MainActivity
import com.renmevik.wmlsjava.WMLBrowser

open class FragmentYesNo : FragmentIdle() {

    lateinit var bNo: Button
    lateinit var bSi: Button
    var yes: Option? = null
    var no: Option? = null
    var titleTextId: Int = 0
    var titleEspecial: String = ""
    var amount: String = ""
    var currency: String = ""

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        // Copying the mutable properties into local vals lets them be null-checked once, and gives
        // the click listeners fixed, non-null options even if yes or no are reassigned later.
        val noOption = no
        val yesOption = yes
        // If either option was not set before the view is created, creation fails here.
        if (noOption == null || yesOption == null) {
            throw NullPointerException()
        }
        view = inflater!!.inflate(R.layout.fragment_yesno, container, false)
        bNo = view.findViewById(R.id.bNo)!!
        bSi = view.findViewById(R.id.bSi)!!

        val noClickListener = object : View.OnClickListener {
            override fun onClick(v: View) {
                setVarAndGo(noOption)
            }
        }

        val siClickListener = object : View.OnClickListener {
            override fun onClick(v: View) {
                setVarAndGo(yesOption)
            }
        }

        // Revissar si hay una pregunta especial
        if (WMLBrowser.getVar("TitleEspecial").length > 0) {
            titleEspecial = WMLBrowser.getVar("TitleEspecial")
            val tv = view.findViewById<TextView>(R.id.tvPregunta)!!
            tv.text = titleEspecial
            setTitleSize(tv)
        } else {
            val tv = view.findViewById<TextView>(R.id.tvPregunta)!!
            tv.text = this.getResources().getText(titleTextId)
            setTitleSize(tv)
        }
        titleEspecial = ""

        bNo.text = this.getResources().getText(noOption.buttonTextId)
        bNo.setOnClickListener(noClickListener)
        bSi.text = this.getResources().getText(yesOption.buttonTextId)
        bSi.setOnClickListener(siClickListener)
        // The amount appears only when both amount and currency are non-empty; a currency of "0"
        // blanks the symbol and enlarges the amount text to 25.
        if (currency.isNotEmpty() && amount.isNotEmpty()) {
            view.findViewById<TextView>(R.id.amount)!!.text = amount
            if (currency == "0") { // Mostar el valor sin signo de moneda
                view.findViewById<TextView>(R.id.currencySymbol)!!.text = ""
                view.findViewById<TextView>(R.id.amount)!!.setTextSize(25f)
            } else {
                view.findViewById<TextView>(R.id.currencySymbol)!!.text = currency
            }
        }
        fillTitle()
        setListeners()
        return view
    }

    private fun setVarAndGo(option: Option) {
        // An empty variable name skips the assignment; otherwise the value is passed through
        // WMLBrowser.substVar before it is stored.
        if (option.variable != "") {
            WMLBrowser.setVar(option.variable, WMLBrowser.substVar(option.variableValue, "var"))
        }
        // Navigation is requested before the fragment is ended.
        WMLBrowser.go(option.url)
        (activity as MainActivity).endFragment()
    }

    open inner class Option(val url: String, val variable: String, val variableValue: String, val buttonTextId: Int)
}
