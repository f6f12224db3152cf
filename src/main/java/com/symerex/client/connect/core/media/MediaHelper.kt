package com.symerex.client.connect.core.media

import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.recording.RecordingUtils

/**
 * Rules for what a TV details screen offers on a recorded content.
 */
object MediaHelper {

    /**
     * A recording's options (extra time, series choices) can still be changed while it is to be
     * recorded or being recorded; a finished recording has none left to manage.
     */
    @JvmStatic
    fun canManageRecording(content: ContentData?): Boolean {
        val recording = content?.recording ?: return false
        return RecordingUtils.isFutureRecording(recording) || RecordingUtils.isOngoing(recording)
    }
}
