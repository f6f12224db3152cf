/*
 * Holds the parsed flag JSON and the per-name cache that FeatureFlag reads. loadFlags must run
 * before any flag is read, and it also clears the cache so that later reads resolve against the
 * new config.
 */
package featureflags

import android.content.res.AssetManager
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.featureflags.FeatureFlags
import java.io.IOException
import java.util.concurrent.ConcurrentHashMap

object FeatureFlagStore {
    var config: JsonObject? = null
    val cache = ConcurrentHashMap<String, Boolean>()

    fun loadFlags(appManager: AppManager, rawOverrides: String?) {
        // A non-null rawOverrides replaces the asset file entirely. Missing assets, a missing file
        // or an IOException fall back to "{}", so flags resolve from override, gate or default.
        val configRaw = rawOverrides ?: try {
            appManager.assets?.open("feature_flags.json", AssetManager.ACCESS_BUFFER)
                ?.bufferedReader()?.use { it.readText() } ?: "{}"
        } catch (e: IOException) {
            "{}"
        }
        config = Gson().fromJson(configRaw, JsonObject::class.java)
        // Runs after config is replaced, so a reader that finishes later sees the new reference
        // and drops its entry.
        cache.clear()
        FeatureFlags.flagsLoaded = true
    }
}
