/*
 * Logs a load failure as an error, choosing tag and message by log type: 0 gives the series
 * message, and every other value gives the refresh message.
 */
package com.symerex.client.connect.core.recording

import com.symerex.client.connect.core.log.AppLogger
import io.reactivex.rxjava3.functions.Consumer

class RecordingErrorLogger(val logType: Int) : Consumer<Any> {

    /**
     * Casts the value to Throwable, so a non-throwable argument throws ClassCastException.
     */
    override fun accept(t: Any) {
        when (logType) {
            SERIES_TYPE -> AppLogger.getInstance()
                .error("RecordingLoader", "Error loading series recordings ${t as Throwable}")
            else -> AppLogger.getInstance()
                .error("RecordingsRefreshPolicyHandler", "Error loading all recordings: ${t as Throwable}")
        }
    }

    companion object {

        @JvmField
        val SERIES_LOGGER = RecordingErrorLogger(SERIES_TYPE)

        @JvmField
        val REFRESH_LOGGER = RecordingErrorLogger(REFRESH_TYPE)

        private const val SERIES_TYPE = 0
        private const val REFRESH_TYPE = 1
    }
}
