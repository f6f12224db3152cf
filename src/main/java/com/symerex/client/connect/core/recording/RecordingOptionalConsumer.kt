/*
 * Brings local storage in line with a fetched series result. A successful result stores its
 * recording as an update. Any other result deletes the recording that RecordingUtils returns for
 * seriesId.
 */
package com.symerex.client.connect.core.recording

import com.symerex.client.connect.core.util.Result2
import com.symerex.client.rest.data.Recording

/**
 * Optional consumer used by recording management.
 *
 */
class RecordingOptionalConsumer<T> constructor(private val seriesId: String) : io.reactivex.rxjava3.functions.Consumer<Any> {
    override fun accept(optionalRecording: Any) {
        val optional = (optionalRecording as Result2<Recording>)
        when (optional) {
            is Result2.Success -> RecordingManager.modifyLocalRecording(optional.value, "update", false)
            else -> RecordingManager.modifyLocalRecording(
                RecordingUtils.getRecordingForProgram(seriesId),
                "delete",
                false
            )
        }
    }
}
