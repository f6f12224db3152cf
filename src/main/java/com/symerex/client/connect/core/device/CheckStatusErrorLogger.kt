/*
 * Logs at debug level, under the DeviceStatePoller tag, any error from the status-check polling
 * stream that DevicePoller hands it; it neither handles nor rethrows the error.
 */
package com.symerex.client.connect.core.device

import com.symerex.client.connect.core.log.AppLogger
import io.reactivex.rxjava3.functions.Consumer

internal object CheckStatusErrorLogger : Consumer<Throwable> {
    override fun accept(t: Throwable) {
        AppLogger.getInstance().debug(
            "DeviceStatePoller",
            "onError() with throwable: $t"
        )
    }
}
