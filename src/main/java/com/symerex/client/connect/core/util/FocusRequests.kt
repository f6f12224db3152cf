package com.symerex.client.connect.core.util

import android.view.View

/**
 * Asks for focus again once the view's pending layout and focus changes have run: the request is
 * posted to the view's message queue, so a screen that moves focus while it settles (TV) does not
 * keep it.
 */
fun View.requestFocusDelayed() {
    post { requestFocus() }
}

/**
 * Makes the view able to take focus (also in touch mode) before a requestFocus: a TV row moves
 * focus into one of its buttons this way even when the button's layout left it unfocusable.
 */
fun View.prepareFocus() {
    isFocusable = true
    isFocusableInTouchMode = true
}
