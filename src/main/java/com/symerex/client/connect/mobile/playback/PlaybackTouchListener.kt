package com.symerex.client.connect.mobile.playback

import android.annotation.SuppressLint
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View

/**
 * Feeds touches on the player to a gesture detector. Kind 0: [target] is the playback fragment and
 * the touches are its fast-forward taps. Any other kind: [target] is the detector itself.
 */
class PlaybackTouchListener(private val target: Any, private val kind: Int) : View.OnTouchListener {
    @SuppressLint("ClickableViewAccessibility")
    override fun onTouch(view: View, event: MotionEvent): Boolean {
        val detector = when (kind) {
            0 -> (target as MobilePlaybackFragment).fastForwardGestureDetector
            else -> target as GestureDetector
        }
        return detector?.onTouchEvent(event) ?: false
    }
}
