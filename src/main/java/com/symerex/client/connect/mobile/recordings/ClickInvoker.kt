package com.symerex.client.connect.mobile.recordings

import android.view.View

/**
 * Forwards clicks to the wrapped callback; every mode behaves the same.
 */
class ClickInvoker(

    val callback: (View) -> Unit, val mode: Int
) : View.OnClickListener {
    override fun onClick(view: View) {
        when (mode) {
            // The clicked view is passed to callback unchanged for any mode value.
            0 -> callback.invoke(view)
            else -> callback.invoke(view)
        }
    }

}
