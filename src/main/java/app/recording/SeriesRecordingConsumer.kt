/*
 * Forwards each emitted item, cast to SeriesRecordingResponse, to RecordingManager as a "create"
 * response for the recording id given at construction. Any other item type throws
 * ClassCastException.
 */
package app.recording

import io.reactivex.rxjava3.functions.Consumer as Consumer2
import com.symerex.client.connect.core.recording.RecordingManager
import com.symerex.client.rest.data.SeriesRecordingResponse
import org.reactivestreams.Subscription

class SeriesRecordingConsumer(val recordingId: String) : Consumer2<Any> {
    fun onSubscribe(s: Subscription) {}

    override fun accept(obj: Any) {
        RecordingManager.handleSeriesResponse(obj as SeriesRecordingResponse, "create", recordingId)
    }
}
