package app.ui.util

import androidx.fragment.app.DialogFragment

/**
 * A record action's dialog: its cancel control (ClickDispatcher kind 0) tells the [listener] the
 * result -1 (cancelled) and closes the dialog.
 */
open class RecordActionCallback : DialogFragment() {

    /** Hears the result of the record action the dialog asked about. */
    var listener: Listener? = null

    fun interface Listener {
        fun onResult(result: Int)
    }
}
