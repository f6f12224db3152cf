package com.symerex.client.connect.tv.settings

import com.symerex.client.connect.core.log.AppLogger

/**
 * Logs a failed usage summary refresh as an error.
 */
internal object UsageSummaryErrorLogger : (Any?) -> Unit {
    override fun invoke(throwable: Any?) {
        AppLogger.getInstance().error("SettingsViewModel", "Usage Summary refresh failed: " + (throwable as Throwable?))
    }
}
