/*
 * Logs a recording usage summary load failure under the RecordingsRefreshPolicyHandler tag; a null
 * throwable prints as null.
 */
package com.symerex.client.connect.core.recording

import com.symerex.client.connect.core.log.AppLogger

object RecordingUsageErrorLogger : Function1<Throwable?, Unit> {
    override fun invoke(p1: Throwable?) {
        AppLogger.getInstance().error("RecordingsRefreshPolicyHandler", "Error loading recording usage summary: $p1")
    }
}
