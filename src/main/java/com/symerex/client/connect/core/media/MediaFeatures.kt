package com.symerex.client.connect.core.media

import com.symerex.client.connect.core.AppManager

/**
 * The live stream kinds the operator's client configuration turns on: dynamic ad insertion (DAI)
 * streams and alternate media (a channel's stream of its configured artifact type).
 */
object MediaFeatures {
    /** DAI streams may be chosen for a live channel that has one. */
    @JvmStatic
    fun isDaiEnabled(): Boolean = AppManager.dependencies.getClientConfig().getBoolean("enable_dai")

    /** A channel's alternate media may be played instead of its primary one. */
    @JvmStatic
    fun isAlternateMediaEnabled(): Boolean = AppManager.dependencies.getClientConfig().getBoolean("enable_alternate_media")
}
