/*
 * Handles a failed playback options load by logging the throwable and then dismissing the dialog
 * it was built with.
 */
package com.symerex.client.connect.mobile.util

import com.symerex.client.connect.core.log.AppLogger

class PlaybackOptionsLoadErrorHandler(private val dialog: PlaybackOptionsDialog) : (Throwable) -> Unit {

    override fun invoke(throwable: Throwable) {

        AppLogger.getInstance().error("c", "Error while loading Playback Options: $throwable")

        dialog.dismiss()
    }
}
