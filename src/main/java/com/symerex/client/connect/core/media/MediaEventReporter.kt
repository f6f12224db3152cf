package com.symerex.client.connect.core.media

import com.symerex.client.connect.core.log.AppLogger

/**
 * Reports the media engine's events (bitrate switches, buffering, errors) of the content or ad
 * now playing to the app log, where the diagnostics read them.
 */
object MediaEventReporter {

    @JvmStatic
    fun report(value: Long, type: String?, detail: String?, isAd: Boolean) {
        AppLogger.getInstance().info(
            "MediaEvent", "{} event {} = {}{}", if (isAd) "ad" else "content", type, value,
            if (detail == null) "" else " ($detail)"
        )
    }
}
