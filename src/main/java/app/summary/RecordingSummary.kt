package app.summary

import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.recording.RecordingManager
import com.symerex.client.connect.core.recording.RecordingUtils
import com.symerex.client.connect.core.util.ClientUtils
import com.symerex.client.rest.data.Recording

/**
 * The recording state of one content row (RecordingListPresenter's recordings mode): its own
 * recording, else the stored recording of its program, read once when the summary is made.
 */
class RecordingSummary(content: ContentData, manager: RecordingManager) {

    private val recording: Recording? = content.recording
        ?: content.program?.let { RecordingUtils.getRecordingForProgram(it.id) }

    /** Recorded already or being recorded now. */
    val isRecording: Boolean
        get() = recording != null && RecordingUtils.isRecordedOrOngoing(recording)

    /** Set to record later. */
    val isScheduled: Boolean
        get() = recording != null && RecordingUtils.isScheduled(recording)

    /** A finished recording that can be marked to keep (do-not-delete tagging is on). */
    val isArchivable: Boolean
        get() = recording != null && ClientUtils.isDndTaggingEnabled() && RecordingUtils.isRecorded(recording)
}
