package app.browse

import app.recording.series.RecordOptionsFragment
import io.reactivex.rxjava3.functions.Action

/**
 * The action a recording error dialog runs once the user has seen the error. Kind 15, the only
 * kind created (RecordOptionsFragment.ErrorConsumer, its only user, after the series' channels
 * failed to load): the series options screen shows its options again as they stand.
 */
class ErrorDialogAction(private val target: Any, private val kind: Int) : Action {

    override fun run() {
        when (kind) {
            15 -> (target as RecordOptionsFragment).refreshOptions()
            else -> throw IllegalStateException("Unknown kind $kind")
        }
    }
}
