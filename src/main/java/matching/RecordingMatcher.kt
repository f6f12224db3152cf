package matching

import com.symerex.client.connect.core.recording.RecordingManager
import com.symerex.client.rest.data.Recording
import io.reactivex.rxjava3.functions.Consumer
import java.util.Optional

/**
 * Matches the backend's answer for an item with the recordings the local store holds for it, by
 * kind. Kind 16 (app.content3.ContentMapper kind 5, its only user): a recording the backend
 * returned replaces the local copy; when it returned none, the local [recordings] are deleted.
 */
class RecordingMatcher(private val recordings: List<Recording>, private val kind: Int) : Consumer<Optional<Recording>> {

    override fun accept(result: Optional<Recording>) {
        when (kind) {
            16 -> if (result.isPresent) {
                RecordingManager.modifyLocalRecording(result.get(), "update", false)
            } else {
                for (recording in recordings) {
                    RecordingManager.modifyLocalRecording(recording, "delete", false)
                }
            }
            else -> throw IllegalStateException("No recording matcher of kind $kind")
        }
    }
}
