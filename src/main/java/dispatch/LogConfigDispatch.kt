package dispatch

import android.util.TimingLogger
import io.reactivex.rxjava3.functions.Action

/**
 * Marks in a session's timing log that the old playback of a restart has stopped (kind 5, the only
 * kind created).
 */
class LogConfigDispatch(val logger: TimingLogger?, val kind: Int) : Action {
    override fun run() {
        logger?.addSplit("existing playback stopped")
    }
}
