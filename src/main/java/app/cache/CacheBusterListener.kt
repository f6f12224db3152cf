package app.cache

import com.symerex.client.connect.core.epg.EpgBatchManager
import com.symerex.client.connect.core.log.AppLogger
import com.symerex.client.connect.core.util.AppPreferences
import com.symerex.client.rest.data.cacheburst.CacheBuster
import org.slf4j.Logger
import org.slf4j.LoggerFactory

/**
 * Cache busting: the server's cache buster (a timestamp and which caches to drop) reaches
 * [onCacheBuster] once its spread delay has passed (TaskHandler kind 5). A guide flush is applied
 * once per buster timestamp: the timestamp is kept under "epg_cache_flush_timestamp" in
 * [preferences] (reset to 0 when a flush did not go through, so the next buster flushes again) and
 * the guide's loaded batches are dropped, so the guide loads them again.
 */
class CacheBusterListener {

    @JvmField
    val logger: Logger = LoggerFactory.getLogger("CachePoller")

    @JvmField
    val preferences: AppPreferences = AppPreferences.getInstance()

    fun onCacheBuster(cacheBuster: CacheBuster) {
        val timestamp = cacheBuster.timestamp ?: return
        if (cacheBuster.epgFlush == true && timestamp > preferences.preferences.getLong(EPG_FLUSH_KEY, 0L)) {
            logger.info("Cache buster $timestamp: flushing the guide cache")
            preferences.editor.putLong(EPG_FLUSH_KEY, timestamp).apply()
            EpgBatchManager.getInstance().clear()
        }
    }

    companion object {
        private const val EPG_FLUSH_KEY = "epg_cache_flush_timestamp"

        /**
         * Reports a cache polling failure with its error [code] (a "CB" request tag), as an error
         * event records it: the code becomes the last system error code and the failure is logged.
         */
        @JvmStatic
        fun reportError(screenName: String, code: String, fatal: String) {
            AppLogger.getInstance().errorInfo.ErrorCodeSystem = code
            AppLogger.getInstance().error("CachePoller", "Cache polling failed: {} (screen {}, fatal {})", code, screenName, fatal)
        }
    }
}
