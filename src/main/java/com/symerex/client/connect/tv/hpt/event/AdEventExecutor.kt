package com.symerex.client.connect.tv.hpt.event

import com.symerex.client.connect.core.log.AppLogger

/**
 * Fires the tracking URLs of the HPT ad tiles' events; [log] writes its progress lines to the app
 * log under its own tag (DeferredRunnable kind 2 logs the end of a batch of triggered URLs).
 */
class AdEventExecutor {
    companion object {
        const val TAG = "AdEventExecutor"

        @JvmStatic
        fun log(message: String) {
            AppLogger.getInstance().debug(TAG, message)
        }
    }
}
