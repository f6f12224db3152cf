package com.symerex.client.connect.core.recording

import com.symerex.client.connect.core.log.AppLogger

/**
 * Watches the recording actions (record, cancel, delete) a screen performs. An action only marks
 * the data as changed (TaskDispatcher kind 15); the screen reads [dataChanged] to reload later.
 */
class RecordingActionObserver {
    @Volatile
    var dataChanged = false

    companion object {
        private const val TAG = "RecordingActionObserver"

        @JvmStatic
        fun log(message: String) {
            AppLogger.getInstance().debug(TAG, message)
        }
    }
}
