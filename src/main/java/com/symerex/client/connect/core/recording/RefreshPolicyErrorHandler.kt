package com.symerex.client.connect.core.recording

import com.symerex.client.connect.core.log.AppLogger

/**
 * Log any errors that occur when refreshing recording data based on the RefreshPolicy.
 */
internal object RefreshPolicyErrorHandler : Function1<Throwable, Unit> {
    /**
     * The failure is only logged as a warning; the stored recordings are left as they were.
     */
    override operator fun invoke(t: Throwable) {
        AppLogger.get().warn("ManageRecordings", "Recordings Refresh Policy failed: $t")
    }
}
