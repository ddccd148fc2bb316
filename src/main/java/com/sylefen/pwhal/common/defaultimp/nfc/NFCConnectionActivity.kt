/*
 * Activity that listens for NFC tags and reports them through the shared nfcEvent observable. On
 * creation it starts reader mode, or foreground dispatch before API 19, announces
 * OPENED_NFC_ACTIVITY and registers an observer that finishes the activity on
 * REQUEST_FINISH_ACTIVITY. Each tag found, by reader callback or by onNewIntent, is published as
 * FOUND_TAG with the Tag as argument. onDestroy stops NFC, removes the observer and announces
 * STOPPED_NFC_ACTIVITY.
 */
package com.sylefen.pwhal.common.defaultimp.nfc

import android.annotation.TargetApi
import android.app.Activity
import android.app.PendingIntent
import android.content.Intent
import android.nfc.NfcAdapter
import android.nfc.Tag
import android.os.Build
import android.os.Bundle
import android.os.Parcelable

import com.sylefen.pwhal.common.R

import java.util.Observable
import java.util.Observer

public class NFCConnectionActivity: Activity() {

    companion object {
        /**
         * One instance shared by every activity and by outside code; JvmField exposes it to Java
         * as a static field.
         */
        @JvmField
        val nfcEvent = NFCConnectionActivityEvents()
    }

    private val activityObserver: Observer = object : Observer {
        override fun update(o: Observable?, arg: Any?) {
            val event = (o as NFCConnectionActivityEvents).event

            if (event.eventType == EventType.REQUEST_FINISH_ACTIVITY) {
                finish()
            }
        }
    }

    private var mNfcAdapter: NfcAdapter? = null
    private var mPendingIntent: PendingIntent? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.nfc_activity)

        mNfcAdapter = NfcAdapter.getDefaultAdapter(this)
        enableNFC()

        // notifyObservers runs synchronously, so publishing before addObserver keeps this activity
        // from receiving its own OPENED event.
        nfcEvent.setContent(NFCConnectionEvent(EventType.OPENED_NFC_ACTIVITY, null))
        nfcEvent.addObserver(activityObserver)
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private fun enableNFC() {
        mNfcAdapter?.run {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // Polls NFC-A, B, F and V and skips the NDEF check, so tags of these kinds are
                // reported without reading NDEF content.
                val mode = NfcAdapter.FLAG_READER_NFC_A or
                        NfcAdapter.FLAG_READER_NFC_B or
                        NfcAdapter.FLAG_READER_NFC_F or
                        NfcAdapter.FLAG_READER_NFC_V or
                        NfcAdapter.FLAG_READER_SKIP_NDEF_CHECK
                this.enableReaderMode(this@NFCConnectionActivity,
                        object: NfcAdapter.ReaderCallback{
                            override fun onTagDiscovered(tag: Tag?) {
                                sendDiscoveredTag(tag)
                            }

                        },
                        mode,
                        null)
            } else {
                configurePendingIntentIfNeeded()
                this.enableForegroundDispatch(this@NFCConnectionActivity, mPendingIntent, null, null)
            }
        }
    }

    private fun configurePendingIntentIfNeeded() {
        if (mPendingIntent == null) {
            // SINGLE_TOP delivers the dispatched tag intent to this running instance through
            // onNewIntent.
            val startIntent = Intent(applicationContext, this::class.java)
                    .setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
            val flag = 0
            mPendingIntent = PendingIntent.getActivity(applicationContext, 0, startIntent, flag)
        }
    }

    override fun onDestroy() {
        mNfcAdapter?.run {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                disableReaderMode(this@NFCConnectionActivity)
            } else {
                disableForegroundDispatch(this@NFCConnectionActivity)
            }
        }

        // The observer is removed before STOPPED is published, so the activity does not react to
        // its own closing event.
        nfcEvent.deleteObserver(activityObserver)
        nfcEvent.setContent(NFCConnectionEvent(EventType.STOPPED_NFC_ACTIVITY, null))

        super.onDestroy()
    }

    private fun sendDiscoveredTag(tag: Tag?) {
        nfcEvent.setContent(NFCConnectionEvent(EventType.FOUND_TAG, tag))
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)

        if (intent != null) {
            intent.action?.let { action ->
                if (NfcAdapter.ACTION_TAG_DISCOVERED == action) {
                    sendDiscoveredTag(intent.getParcelableExtra<Parcelable>(NfcAdapter.EXTRA_TAG) as Tag)
                }
            }
        }
    }
}
