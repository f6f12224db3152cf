package app.config

import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.util.clientconfig.ClientConfig

/**
 * The configuration the playback checks read (app.tv.details.SeriesDetailsPresenter, its only
 * user, makes sure of it before it asks whether the next episode can play): the client config.
 */
object PlaybackConfig {

    /** Waits until the client config is in place ([ClientConfig.ensureLoaded]). */
    @JvmStatic
    fun ensureLoaded() = AppManager.dependencies.getClientConfig().ensureLoaded()
}
