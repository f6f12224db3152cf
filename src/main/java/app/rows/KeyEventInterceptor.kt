package app.rows

import android.view.KeyEvent

/**
 * Sees the key events of a view (a row's tile or container) before they are dispatched to its
 * children, e.g. to act on the remote's record key for the focused item.
 */
fun interface KeyEventInterceptor {

    /** @return true to consume the event, so no child sees it */
    fun onKey(event: KeyEvent): Boolean
}
