/*
 * Wraps a lambda as a click listener; every mode passes the clicked view to the callback.
 */
package com.symerex.client.connect.mobile.recordings

import android.view.View

class ClickBridge(

    val callback: (View) -> Unit, val mode: Int
) : View.OnClickListener {
    override fun onClick(view: View) {
        when (mode) {
            0 -> callback.invoke(view)
            else -> callback.invoke(view)
        }
    }

}
