package com.symerex.client.connect.core

import com.symerex.client.connect.core.log.AppLogger
import io.reactivex.rxjava3.functions.Consumer

/** Logs the error of a stream whose failure needs no more than a log line. */
class ErrorConsumer(private val kind: Int) : Consumer<Throwable> {
    override fun accept(e: Throwable) {
        AppLogger.getInstance().error("ErrorConsumer", "Stream {} failed: {}", kind, e)
    }
}
