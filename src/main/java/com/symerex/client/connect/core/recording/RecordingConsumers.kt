/*
 * Each constant is both an error consumer and a ContentData filter. Only the accept that a
 * constant overrides differs between them.
 */
package com.symerex.client.connect.core.recording

import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.log.AppLogger
import io.reactivex.rxjava3.functions.Consumer
import io.reactivex.rxjava3.functions.Predicate

/**
 * Error consumers for recording refreshes and a filter for content that has program data.
 */
enum class RecordingConsumers : Consumer<Any>, Predicate<Any> {
    MANAGE_RECORDINGS_ERROR {
        override fun accept(o: Any) {
            val t = o as Throwable
            AppLogger.getInstance().warn(
                "ManageRecordings",
                "error refreshing saved/deleted recordings: {}", t
            )
        }
    },
    /**
     * REFRESH_POLICY_ERROR and HAS_PROGRAM_DATA both log through the shared accept below.
     */
    REFRESH_POLICY_ERROR,
    HAS_PROGRAM_DATA;

    override fun accept(o: Any) {
        val t = o as Throwable
        AppLogger.getInstance().warn("RecordingsRefreshPolicyHandler",
            "Refresh failed with error: $t")
    }

    /**
     * Shared by all constants. The input must be ContentData, and it passes only when its
     * programData is non-null.
     */
    override fun test(o: Any): Boolean {
        val data = o as ContentData
        return data.programData != null
    }
}
