package app.tv.details

import com.symerex.client.connect.core.recording.RecordingResultCallback
import recordings.ui.RecordingsAdapter

/**
 * The result of a recording started from a recording card (ActionClickListener's RecordingsAdapter
 * arm, its only user): it lifts the class-wide click guard the click set and passes the result on to
 * the adapter's recordingSource, when it has one.
 */
class RecordingClickCallback(private val adapter: RecordingsAdapter) : RecordingResultCallback {
    override fun onResult(result: Int, error: String?, subscriptionSuccess: Boolean) {
        RecordingsAdapter.clickInProgress = false
        adapter.recordingSource?.onResult(result, error, subscriptionSuccess)
    }
}
