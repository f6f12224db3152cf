/*
 * Logs a retry failure as an error under the fixed tag "RetryOptionUIHandler", using only the
 * Throwable's message and not its stack trace.
 */
package com.symerex.client.connect.core.rest.retry

import com.symerex.client.connect.core.log.AppLogger
import io.reactivex.rxjava3.functions.Consumer as Consumer2
object RetryErrorLogger : Consumer2<Throwable> {
    override fun accept(throwable: Throwable) {
        AppLogger.logger().error("RetryOptionUIHandler", "Error in retrying APi ${throwable.message}")

    }
}
