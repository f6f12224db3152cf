package episodes

import com.symerex.client.connect.core.recording.RecordingActionHandler
import com.symerex.client.connect.core.recording.RecordingResultCallback
import com.symerex.client.connect.core.recording.SeriesRecordingTask
import io.reactivex.rxjava3.functions.Consumer

/** Recording the chosen episodes failed: the handler shows the error and the callback hears of it. */
class EpisodeErrorConsumer(
    private val handler: RecordingActionHandler,
    private val task: SeriesRecordingTask,
    private val callback: RecordingResultCallback?,
    kind: Int
) : Consumer<Throwable> {
    override fun accept(e: Throwable) {
        handler.handleRecordingError(e, null, null, null)
        callback?.onResult(0, e.message.orEmpty(), false)
    }
}
