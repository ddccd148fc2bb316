/*
 * Adapts the DAL's card events to Hal.Event. Smart card and magnetic stripe listener calls go to a
 * CardEventListener, while the touch, key and keyboard calls only log. The DAL and the listener
 * are created lazily on first use, and every method returns 0 whatever happens.
 */
package com.sylefen.pwhal.pax.a920

import android.content.Context

import com.sylefen.pwhal.common.coordinator.Hal
import com.sylefen.pwhal.pax.a920.util.CardEventListener
import com.pax.dal.IDAL
import com.pax.neptunelite.api.NeptuneLiteUser

import timber.log.Timber

class EventPaxA920Impl(private val callBack:Hal.Event.CallBack, val context: Context) :
    Hal.Event {
    /**
     * Taken straight from NeptuneLiteUser rather than DeviceProvider, and only on first access.
     */
    private val dal: IDAL by lazy { NeptuneLiteUser.getInstance().getDal(context) }
    private val cardEventListener: CardEventListener by lazy {
        CardEventListener(
            callBack = callBack,
            dal = dal
        )
    }

    override fun setCallBack(callBack: Hal.Event.CallBack) {
        // If the listener does not exist yet, this first builds it with the constructor callback
        // and then replaces that callback.
        cardEventListener.callBack = callBack
    }

    override fun startSmartListener(): Int {
        Timber.d("startSmartListener")
        cardEventListener.startICCListener()
        return 0
    }


    override fun stopSmartListener(): Int {
        Timber.d("stopSmartListener")
        cardEventListener.stopICCListener()
        return 0
    }

    override fun startMagneticListener(): Int {
        Timber.d("startMagneticListener")
        cardEventListener.startMagListener()
        return 0
    }

    override fun stopMagneticListener(): Int {
        Timber.d("stopMagneticListener")
        cardEventListener.stopMagListener()
        return 0
    }

    /**
     * Touch listening is not connected to any device here.
     */
    override fun startTouchListener(): Int {
        Timber.d("startTouchListener")
        return 0
    }

    override fun stopTouchListener(): Int {
        Timber.d("stopTouchListener")
        return 0
    }

    override fun startKeyListener(): Int {
        Timber.d("startKeyListener")
        return 0
    }

    override fun stopKeyListener(): Int {
        Timber.d("stopKeyListener")
        return 0
    }

    override fun openKeyBoard(): Int {
        Timber.d("openKeyBoard")
        return 0
    }

    override fun closeKeyBoard(): Int {
        Timber.d("closeKeyBoard")
        return 0
    }

}
