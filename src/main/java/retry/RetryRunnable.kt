package retry

import app.ui.recording.SeriesRecordingFragment
import io.reactivex.rxjava3.functions.Action

/**
 * Runs when a recording error alert is dismissed, on [target]; [kind] selects what it does.
 * Kind 18: the phone series recording dialog whose options failed to load closes, since it has
 * nothing to show.
 */
class RetryRunnable(private val target: Any, private val kind: Int) : Action {

    override fun run() {
        when (kind) {
            18 -> (target as SeriesRecordingFragment).dismissAllowingStateLoss()
            else -> throw IllegalArgumentException("Unknown kind $kind")
        }
    }
}
