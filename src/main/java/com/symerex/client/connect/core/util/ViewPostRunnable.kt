package com.symerex.client.connect.core.util

import android.view.View

/**
 * A step posted to [view]'s queue: [kind] [KIND_DEFERRED_FOCUS] asks for focus once the
 * pending layout is done, [KIND_FOCUS_FOLLOW_UP] asks again after a focus request made at once
 * (a rebound row may lay out again and drop it).
 */
class ViewPostRunnable(val view: View, val kind: Int) : Runnable {

    override fun run() {
        when (kind) {
            KIND_DEFERRED_FOCUS, KIND_FOCUS_FOLLOW_UP -> if (!view.hasFocus()) view.requestFocus()
            else -> throw IllegalStateException("No posted step of kind $kind")
        }
    }

    companion object {
        const val KIND_DEFERRED_FOCUS = 0
        const val KIND_FOCUS_FOLLOW_UP = 1
    }
}
