/*
 * Shows an exit message passed in the fragment arguments and, for messages that mention both
 * entering and restarting, reveals a button that restarts the WML browser.
 */
package com.sylefen.pwjar.cards

import android.app.Fragment
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import com.sylefen.pwjar.R
import com.renmevik.wmlsjava.WMLBrowser

class ExitScreenFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        val view = inflater?.inflate(R.layout.exit_screen, container, false)


        var msg = arguments.getString("msg") ?: "No message!!"

        val mtv = view?.findViewById<TextView>(R.id.exitScreenMsg)

        if (mtv != null) {

            //avoid starting message blank lines
            var mmsg = msg
            // Only one leading newline is dropped, and only when something follows it, so "\nDone"
            // shows "Done" while a lone "\n" is kept.
            if (mmsg.length > 1 && mmsg[0] == '\n') {
                mmsg = mmsg.substring(1)
            }

            mtv.text = mmsg
        }


        //check for messages with enter button
        msg = msg.lowercase()
        // Matching is on the lowercased text, so "Press ENTER to Restart" qualifies.
        if(msg.contains("enter") && msg.contains("restart")){
            val b = view?.findViewById<Button>(R.id.enterButton)
            b?.visibility = View.VISIBLE
            b?.setOnClickListener {
                WMLBrowser.restart()
            }
        }

        return view

    }
}
