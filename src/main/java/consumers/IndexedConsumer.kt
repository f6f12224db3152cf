package consumers

import com.symerex.client.connect.mobile.recordings.SeriesRecordingsPresenter
import io.reactivex.rxjava3.functions.Consumer

/**
 * An R8-merged consumer: [kind] picks what [target] does with the value. Kind 21: the recordings
 * changed (the refresh policy synced them), so the series recordings list loads and shows them
 * again ([target] its SeriesRecordingsPresenter).
 */
class IndexedConsumer(private val target: Any, private val kind: Int) : Consumer<Any> {
    override fun accept(value: Any) {
        when (kind) {
            21 -> (target as SeriesRecordingsPresenter).loadRecordings()
            else -> throw IllegalStateException("IndexedConsumer kind $kind")
        }
    }
}
