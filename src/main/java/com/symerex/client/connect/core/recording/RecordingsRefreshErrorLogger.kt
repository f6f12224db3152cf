/*
 * Logs a failed recordings refresh under the "ManageRecordings" tag. The shared INSTANCE serves
 * every caller, and a non-Throwable argument throws ClassCastException on the cast.
 */
package com.symerex.client.connect.core.recording

import com.symerex.client.connect.core.log.AppLogger
import io.reactivex.rxjava3.functions.Consumer

class RecordingsRefreshErrorLogger<T> : Consumer<Any> {

    override fun accept(t: Any) {
        AppLogger.getInstance().error(
            "ManageRecordings",
            "Recordings Refresh Policy failed: ${t as Throwable}"
        )
    }

    companion object {

        @JvmField
        val INSTANCE = RecordingsRefreshErrorLogger<Any>()
    }
}
