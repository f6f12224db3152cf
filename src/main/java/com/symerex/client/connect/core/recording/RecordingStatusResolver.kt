package com.symerex.client.connect.core.recording

import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.rest.data.Recording

/**
 * The recording badge of one content item (BadgeInfoProvider): the recording that stands for it
 * (its own recording, else the stored recording of its program) read at this moment.
 */
class RecordingStatusResolver(
    private val data: ContentData,
    private val recordingManager: RecordingManager,
) {

    /**
     * [state] is one of the statuses the badge draws ("ongoing", "scheduled", "completed",
     * "partial", "discontinuity") or the recording's own status otherwise; [startTime] is the
     * recording's start in seconds; [hidden] is set for a recording in the trash (soft deleted).
     */
    class Status(
        @JvmField val state: String,
        @JvmField val startTime: Long,
        @JvmField val hidden: Boolean,
    )

    /** Null when no recording stands for the content. */
    fun resolve(): Status? {
        val recording = findRecording() ?: return null
        val status = recording.recording_status ?: ""
        val state = when {
            RecordingUtils.isOngoing(recording) -> "ongoing"
            RecordingUtils.hasRecordedContent(recording) -> status
            // A scheduled recording whose program window has passed has recorded.
            RecordingUtils.isRecorded(recording) -> "completed"
            RecordingUtils.isScheduled(recording) -> "scheduled"
            else -> status
        }
        return Status(state, recording.start_time, recording.soft_delete_time > 0L)
    }

    private fun findRecording(): Recording? {
        val own = data.recording
        if (own != null) {
            // The stored copy carries the latest status; the content's copy is the fallback.
            return own.id?.let { RecordingUtils.getRecording(it) } ?: own
        }
        val programId = data.programData?.id ?: return null
        return recordingManager.recordingStorage.findRecordingByProgramId(programId)
    }
}
