package callbacks

import com.symerex.client.connect.core.ui.alert.ErrorType

/**
 * Where a step reports the type of a failure it met (a playback, a start-up or sign-in step):
 * its [Listener] is told the failure's type.
 */
object ErrorReporter {

    /** Told the type of a failure; null when the failure has no known type. */
    fun interface Listener {
        fun onError(type: ErrorType?)
    }
}
