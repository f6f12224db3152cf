package com.symerex.client.connect.core.media.playback.ui

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.FrameLayout

/**
 * The player screen's root. Its touch listener (the player's tap and double-tap gestures) sees
 * the touches that no control inside it takes.
 */
class InterceptableFrameLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0,
) : FrameLayout(context, attrs, defStyle) {

    private var touchListener: OnTouchListener? = null

    /** The listener is kept here and told in dispatchTouchEvent, so it sees each touch once. */
    override fun setOnTouchListener(listener: OnTouchListener?) {
        touchListener = listener
    }

    override fun dispatchTouchEvent(event: MotionEvent): Boolean {
        // Either side handling the touch keeps the rest of the gesture coming to this view.
        return super.dispatchTouchEvent(event) || touchListener?.onTouch(this, event) ?: false
    }
}
