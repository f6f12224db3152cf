/*
 * Logs usage summary refresh failures through the app logger as an RxJava error consumer.
 */
package com.symerex.client.connect.tv.settings

import com.symerex.client.connect.core.log.AppLogger

object UsageSummaryErrorHandler : io.reactivex.rxjava3.functions.Consumer<Throwable> {
    override fun accept(throwable: Throwable) {
        AppLogger.getInstance().error(TAG, "Usage Summary refresh failed: $throwable")
    }

    private const val TAG = "SettingsViewModel"
}
