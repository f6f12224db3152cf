package errors

import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.recording.RecordingActionHandler
import com.symerex.client.connect.core.recording.RecordingResultCallback
import io.reactivex.rxjava3.functions.Consumer

/** A recording action's check failed: the handler shows the error and the callback hears of it. */
class RecordErrorConsumer(
    private val handler: RecordingActionHandler,
    private val contentData: ContentData,
    private val callback: RecordingResultCallback?,
    kind: Int
) : Consumer<Throwable> {
    override fun accept(e: Throwable) {
        handler.handleRecordingError(e, null, null, null)
        callback?.onResult(0, e.message.orEmpty(), false)
    }
}
