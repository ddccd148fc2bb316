/*
 * Yes/no card about an excess tip. onCreateView clears vTipConf and sets the title and both
 * options before the base class builds the view. onViewCreated then fills the question with
 * vPercTipOri parsed as an integer.
 */
package com.sylefen.pwjar.cards

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.sylefen.posweb_app.R
import com.sylefen.pwjar.fragments.FragmentYesNo
import com.renmevik.wmlsjava.Lang
import com.renmevik.wmlsjava.WMLBrowser

class sale_enterTipConf : FragmentYesNo() {
    override fun onCreateView(inflater: LayoutInflater?,
                              container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        titleTextId = R.string.propina_excedente
        // The two options share one script target and differ only in the value paired with
        // vTipConf: "1" for yes and "2" for no.
        WMLBrowser.setVar("vTipConf", "");
        yes = Option("$(P)sale.wsc#valEnterTipConf()", "vTipConf", "1", R.string.si_generico)
        no =  Option("$(P)sale.wsc#valEnterTipConf()", "vTipConf", "2", R.string.no_generico)

        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val tv: TextView = view.findViewById(R.id.tvPregunta)!!
        // This replaces whatever text tvPregunta had with propina_excedente formatted with the
        // parsed value.
        tv.text = getString(R.string.propina_excedente, Lang.parseInt(WMLBrowser.getVar("vPercTipOri")))
    }

}
