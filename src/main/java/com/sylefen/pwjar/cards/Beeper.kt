/*
 * Plays a short system tone a given number of times, with the tone length picked from a type name,
 * blocking the caller throughout.
 */
package com.sylefen.pwjar.cards

import android.media.AudioManager
import android.media.ToneGenerator

class Beeper {

    fun play(type: String?, times: Int) {

        val toneGen = ToneGenerator(AudioManager.STREAM_SYSTEM, 100)
        var toneTime: Long = 0

        // A null or unrecognized type leaves toneTime at 0, so the loop never sleeps between
        // tones.
        when (type) {
            "n", "normal" -> toneTime = 10
            "e", "error" -> toneTime = 100
            "l", "long" -> toneTime = 200
        }

        var times = times
        while (times > 0) {
            toneGen.startTone(93, toneTime.toInt())
            // Each tone blocks for its own length; e.g. "e" with times 3 sleeps 3 × 100 ms.
            Thread.sleep(toneTime)
            times--
        }

        toneGen.release()
    }
}
