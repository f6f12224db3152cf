package consumers

import io.reactivex.rxjava3.functions.Consumer

/**
 * An R8-merged consumer of a stream's items, [kind] picking what is done with each. Kind 23: the
 * episodes of a recording-options load (MobileRecordingActionPresenter.recordSeries) are only
 * drained: the episode source sorts each one into its own available/other lists as it passes,
 * and the sheet reads those lists once the load ends.
 */
class ResultConsumer(private val kind: Int) : Consumer<Any> {
    override fun accept(value: Any) {
        when (kind) {
            23 -> Unit
            else -> throw IllegalStateException("ResultConsumer kind $kind")
        }
    }
}
