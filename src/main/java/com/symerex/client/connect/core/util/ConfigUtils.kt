package com.symerex.client.connect.core.util

import com.symerex.client.connect.core.AppManager

/** Client config switches read as such (app.tv.details.EpisodePresenter is the only user). */
object ConfigUtils {

    /**
     * The client config turns the provider lineup on (super_aggregation_supported) even where
     * restricted mode keeps app.lineup.LineupUtils.isLineupEnabled off.
     */
    @JvmStatic
    fun isLineupForced(): Boolean =
            AppManager.dependencies.getClientConfig().getBoolean("super_aggregation_supported")
}
