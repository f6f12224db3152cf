/*
 * Logs a failure to load all recordings under the RecordingsRefreshPolicyHandler tag, with the
 * throwable's string form appended.
 */
package com.symerex.client.connect.core.recording

import com.symerex.client.connect.core.log.AppLogger

object RecordingsLoadErrorLogger : Function1<Throwable?, Unit> {
    override fun invoke(p1: Throwable?) {
        AppLogger.getInstance().error("RecordingsRefreshPolicyHandler", "Error loading all recordings: $p1")
    }
}
