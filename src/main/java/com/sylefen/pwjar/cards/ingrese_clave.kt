/*
 * Builds an entry card with a title from the ingrese_clave string and a masked field that starts
 * empty and is hidden. enterText fills that field with one asterisk per character. The actual
 * field holds a value that falls back to DEFAULT while it is null. onDetach clears it, so each new
 * attach gets DEFAULT again unless actual was set first.
 */
package com.sylefen.pwjar.cards

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.sylefen.posweb_app.R
import com.sylefen.pwjar.fragments.FragmentBase
import com.sylefen.pwjar.util.DotsToAsterisks

class ingrese_clave : FragmentBase() {
    var actual: String? = null
    private val DEFAULT = "$(P)goOnChip.wsc#goPIN()"
    private val MAX_PIN_LENGTH = 4

    override fun onCreateView(inflater: LayoutInflater,
                              container: ViewGroup?,
                              savedInstanceState: Bundle?) : View {

        val view = inflater.inflate(R.layout.fragment_input, container, false)

        val editText = view.findViewById<EditText>(R.id.editTextValue1)!!
        editText.setText("")
        editText.transformationMethod = DotsToAsterisks()
        editText.hint = "****"
        
        view.findViewById<EditText>(R.id.editTextValue1)!!.visibility = View.GONE

        view.findViewById<TextView>(com.sylefen.pwjar.R.id.title)!!.setText(getResources().getString(R.string.ingrese_clave))

        // The value is replaced only when null, so one assigned before the view is built is kept.
        if(actual == null) {
            actual = DEFAULT
        }

        return view
    }

    override fun onDetach() {
        super.onDetach()
        actual = null
    }

    /**
     * The field is found through the activity, not the inflated view, so this card's view must be
     * attached. For example, charQty 3 gives "***" and 0 gives an empty field.
     */
    override fun enterText(charQty: Int) {
        val editText = activity.findViewById<EditText>(R.id.editTextValue1)!!
        editText.setText("*".repeat(charQty))
    }
}
