/*
 * Builds a waiting card that shows a fixed message over a cleared background. Once its view
 * exists, it hands a script target to WMLBrowser.go and ends the fragment through MainActivity. A
 * button, if the layout has one, asks for confirmation first. On "Sí" it writes two environment
 * values and shuts the application down.
 */
package com.sylefen.pwjar.cards

import android.app.AlertDialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import com.sylefen.posweb_app.R
import com.sylefen.pwjar.fragments.AnimationFragment
import com.renmevik.wmlsjava.WMLBrowser

class ini_especial : AnimationFragment() {

    /**
     * _default comes from AnimationFragment and is left empty for this card.
     */
    init {
        _default = ""
    }

    override fun onCreateView(inflater: LayoutInflater,
                              container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        super.onCreate(savedInstanceState)
        val view : View = inflater.inflate(R.layout.fragment_ini_auto, container, false)
        val iniText : TextView = view.findViewById(R.id.ini_auto_textview)!!
        iniText.text = "ESPERE UN MOMENTO, INICIALIZACION AUTOMATICA EN CURSO\nESTO PUEDE TARDAR UNOS MINUTOS"

        clearBackground()

        return view
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The lookup is nullable: if the layout lacks ini_aut_button, no listener is set and the
        // card still hands off below.
        val btIniAuto: Button? = view?.findViewById(R.id.ini_aut_button)

        btIniAuto?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(it: View) {
                with(AlertDialog.Builder(getActivity())) {
                    setPositiveButton("Sí", object:DialogInterface.OnClickListener{
                        override fun onClick(dialog: DialogInterface?, which: Int) {
                            // Both environment values are written before shutdown is called.
                            // "Cancelar" has a null listener, so it only closes the dialog.
                            WMLBrowser.setEnv("WAINIAUTOBS", "2")
                            WMLBrowser.setEnv("WASTATUS","0")
                            MainActivity.instance.shutdown()
                        }
                    }).setNegativeButton("Cancelar", null)
                        .setTitle("Desea cerrar la aplicación?")
                    val dialog: AlertDialog = create()
                    dialog.show()
                }
            }

        })
        // These two calls run as soon as the view is created, not on the button click, so the
        // hand-off does not wait for the user.
        WMLBrowser.go("$(P)go2.wsc#preparaIniEspecial")
        (getActivity() as MainActivity).endFragment()
    }
}
