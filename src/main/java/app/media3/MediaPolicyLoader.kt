/*
 * Builds a MediaConfig from the client config's media_policy JSON object. Each key is matched
 * case-insensitively, the known ones are applied, and unknown keys are skipped. The first
 * JSONException ends the loop: keys visited before it stay applied, keys after it are not, and the
 * partly filled config is still returned. The device model check runs after parsing, whatever the
 * policy held.
 */
package app.media3

import android.os.Build
import android.util.Log
import app.media.MediaConfig
import com.symerex.client.connect.core.AppManager
import org.json.JSONException

object MediaPolicyLoader {
    @JvmStatic
    fun loadMediaPolicy(): MediaConfig {
        val policy = AppManager.dependencies.clientConfig.getJsonObject("media_policy")
        val config = MediaConfig()
        try {
            val keys = policy.keys()
            while (keys.hasNext()) {
                val key = keys.next()
                when {
                    key.equals("BandwidthAdaptation", ignoreCase = true) ->
                        config.bandwidthAdaptation = policy.getBoolean(key)
                    // timeouts are only validated, their values are not used
                    key.equals("NetTimeout", ignoreCase = true) ->
                        policy.getInt(key)
                    key.equals("MediaBufferTimeout", ignoreCase = true) ->
                        policy.getInt(key)
                    key.equals("MediaBufferLimits", ignoreCase = true) ->
                        config.setMediaBufferLimits(policy.getString(key))
                    key.equals("Constraints", ignoreCase = true) ->
                        config.setConstraints(policy.getString(key))
                    // Called on MediaConfig itself rather than on this config, and its return
                    // value is not kept here.
                    key.equals("AdjustVideoTimestampMs", ignoreCase = true) ->
                        MediaConfig.parseAdjustVideoTimestampMs(policy.getString(key))
                    key.equals("BandwidthAdaptionConfig", ignoreCase = true) ->
                        config.setBandwidthAdaptionConfig(policy.getString(key))
                    // Read as a string, so "TRUE" or "True" sets true and any other text, such as
                    // "yes", sets false.
                    key.equals("UseBaselineOnly", ignoreCase = true) ->
                        config.useBaselineOnly = policy.getString(key).equals("true", ignoreCase = true)
                    key.equals("FrameDropThreshHold", ignoreCase = true) ->
                        config.setFrameDropThreshold(policy.getString(key))
                    // The only key read as a JSON array; a string or object under this key throws
                    // JSONException and stops parsing of later keys.
                    key.equals("VideoMimeTypePreferences", ignoreCase = true) ->
                        config.setVideoMimeTypePreferences(policy.getJSONArray(key))
                }
            }
        } catch (e: JSONException) {
            // Logged as a warning and not rethrown, so callers receive a config even after a bad
            // value.
            Log.w("b", "applySettings failed: " + e.message)
        }
        // Checked even when parsing failed. Only an exact, case-sensitive match of both model and
        // manufacturer sets the flag.
        if (Build.MODEL == "AFTB" && Build.MANUFACTURER == "Amazon") {
            config.aftbDevice = true
        }
        return config
    }
}
