package config

import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.featureflags.FeatureFlags
import featureflags.FeatureFlagStore

/** The feature flag configuration of the app. */
object FlagConfig {

    /** Loads the flags (feature_flags.json) unless they are loaded already. */
    object Loader {
        @JvmStatic
        fun load() {
            val app = AppManager.instance ?: return
            if (!FeatureFlags.flagsLoaded) {
                FeatureFlagStore.loadFlags(app, null)
            }
        }
    }
}
