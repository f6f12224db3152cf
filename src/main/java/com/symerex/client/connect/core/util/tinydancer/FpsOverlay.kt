/*
 * Logs the caller's package name and starts the shared meter; nothing is shown until a container
 * has been attached to it.
 */
package com.symerex.client.connect.core.util.tinydancer

import android.content.Context
import com.symerex.client.connect.core.log.AppLogger

/** Starts the frames-per-second readout of [FpsMeter]. */
object FpsOverlay {

    @JvmStatic
    fun start(context: Context?) {
        AppLogger.getInstance().debug("FpsOverlay", "FPS meter started for " + context?.packageName)
        FpsMeter.getInstance().start()
    }
}
