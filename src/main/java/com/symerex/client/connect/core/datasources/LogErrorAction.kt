package com.symerex.client.connect.core.datasources

import com.symerex.client.connect.core.log.AppLogger
import rx.functions.Action1

/**
 * Logs a failed step; [code] tells which one.
 */
class LogErrorAction(private val code: Int) : Action1<Throwable> {
    override fun call(error: Throwable) {
        AppLogger.getInstance().error("LogErrorAction", "Step {} failed: {}", code, error.message)
    }
}
