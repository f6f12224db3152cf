/*
 * Keeps one shared meter that, once started, re-posts itself as a Choreographer frame callback on
 * every frame. It counts frames in one-second windows and writes each window's count into the
 * label that attach adds to a container.
 */
package com.symerex.client.connect.core.util.tinydancer

import android.graphics.Color
import android.view.Choreographer
import android.widget.FrameLayout
import android.widget.TextView

/**
 * A frames-per-second readout for debug builds: counts the frames the Choreographer draws and
 * shows the count of each second in the container it is attached to.
 */
class FpsMeter private constructor() : Choreographer.FrameCallback {

    private var label: TextView? = null
    private var running = false
    private var windowStartNanos = 0L
    private var windowStarted = false
    private var frames = 0

    fun attach(container: FrameLayout) {
        val view = TextView(container.context)
        view.setTextColor(Color.GREEN)
        container.addView(view)
        label = view
    }

    fun start() {
        // Returning early keeps a single callback posted, so frames are not counted twice.
        if (running) return
        running = true
        // The next frame opens a fresh window, so time spent stopped never enters a reading.
        windowStarted = false
        frames = 0
        Choreographer.getInstance().postFrameCallback(this)
    }

    fun stop() {
        running = false
        Choreographer.getInstance().removeFrameCallback(this)
    }

    override fun doFrame(frameTimeNanos: Long) {
        // A frame already queued when stop ran ends the loop here without posting again.
        if (!running) return
        if (!windowStarted) {
            windowStarted = true
            windowStartNanos = frameTimeNanos
        }
        frames++
        if (frameTimeNanos - windowStartNanos >= 1_000_000_000L) {
            // Once a second or more has passed since the window began, the count is shown,
            // including the frame that opened the window, and this frame opens the next one.
            label?.text = "$frames fps"
            frames = 0
            windowStartNanos = frameTimeNanos
        }
        Choreographer.getInstance().postFrameCallback(this)
    }

    companion object {
        private val instance = FpsMeter()

        @JvmStatic
        fun getInstance(): FpsMeter = instance
    }
}
