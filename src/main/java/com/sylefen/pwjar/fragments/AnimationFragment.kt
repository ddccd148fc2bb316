/*
 * Base class for animation screens that pass control straight on to the next WML card. The target
 * is read from JARNEXTCARD when the fragment object is built. If it is empty, onCreate falls back
 * to the subclass's _default. In onStart the target is opened, JARNEXTCARD is cleared and the
 * fragment is ended. Between onResume and onPause, a local broadcast receiver listens for
 * insert-pin requests.
 */
package com.sylefen.pwjar.fragments

import android.app.Fragment
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.os.Bundle
import android.view.MotionEvent
import android.view.View

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.sylefen.posweb_app.R
import com.sylefen.pwjar.cards.MainActivity
import com.renmevik.wmlsjava.WMLBrowser

open class AnimationFragment : Fragment() {
    // Atributes
    var mMessageReceiver: BroadcastReceiver? = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {

            // Only broadcasts that carry an insertPin extra open the PIN screen. Other insert-pin
            // intents are ignored.
            if (intent.extras != null && intent.hasExtra("insertPin")) {
                // Show pinpad here
                (activity as MainActivity).showInsertPin();
            }
        }
    }
    var next: String? = WMLBrowser.getVar("JARNEXTCARD")

    var _default: String? = null

    /**
     * Subclasses must set _default before onCreate runs with an empty JARNEXTCARD, otherwise this
     * throws.
     */
    fun getDEFAULT(): String {
        if(_default != null)
            return _default!!
        else
            throw AssertionError("You should define a default fragment on _default var")
    }



    open fun click() {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (next!!.isEmpty())
            next = getDEFAULT()

        (activity as MainActivity).disableDrawer()
    }

    override fun onStart() {
        super.onStart()
        // Consumes every touch. Only the press (ACTION_DOWN) triggers the click() hook and
        // performClick.
        view?.setOnTouchListener { v, event ->
            if (event.action == MotionEvent.ACTION_DOWN) {
                click()
                v.performClick()
            }
            true
        }

        // JARNEXTCARD is reset after navigating so that a later fragment does not reuse the same
        // target.
        if (next!!.isNotEmpty()) {
            WMLBrowser.go(next!!)
            WMLBrowser.setVar("JARNEXTCARD", "")
            (activity as MainActivity).endFragment()
        }
    }

    override fun onDetach() {
        super.onDetach()
        next = null
    }

    override fun onResume() {
        super.onResume()
        val filter = IntentFilter()
        filter.addAction("insert-pin")
        LocalBroadcastManager.getInstance(activity!!).registerReceiver(mMessageReceiver!!,filter);
    }

    override fun onPause() {
        super.onPause()
        LocalBroadcastManager.getInstance(activity!!).unregisterReceiver(mMessageReceiver!!)
    }

    fun clearBackground() {
        activity!!.findViewById<View>(R.id.rootLayout)!!.setBackgroundColor(Color.WHITE)
        val b = activity!!.findViewById<View>(R.id.my_toolbar)!!
        b.visibility = View.VISIBLE
    }
}
