package app.aggregator

import com.symerex.client.connect.core.AppManager

/** The aggregator's switches from the client configuration; AggregatorTileLoader is its only user. */
object CoreUtils {
    /**
     * Whether a featured screen without its own screen configuration loads the v2 default
     * ("featured-service-screen-v2") instead of the first one: the client config's
     * "use_screen_config_v2" switch.
     */
    @JvmStatic
    fun useScreenConfigV2(): Boolean =
        AppManager.dependencies.getClientConfig().getBoolean("use_screen_config_v2")
}
