package com.symerex.client.connect.core.log.remotelogging

import android.content.Context
import com.symerex.client.rest.data.remotelogging.RemoteLoggingConfigData
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.locks.ReentrantLock

/**
 * What the app logs remotely: the config the backend sent (lowest level, excluded tags), refreshed under
 * [lock], and the extra dimensions sent with every line. Without a config, lines from debug up are sent.
 */
object RemoteLoggingManager {

    private const val PREFERENCES = "general_preferences"
    private const val LOGGING_KEY = "remote_logging_key"

    val instance: RemoteLoggingManager
        get() = this

    /** Held while the config is being refreshed. */
    @JvmStatic
    val lock = ReentrantLock()

    @Volatile
    @JvmStatic
    var remoteLogConfig: RemoteLoggingConfigData? = null

    val config: RemoteLoggingConfigData?
        get() = remoteLogConfig

    /** Dimensions sent with every remote log line. */
    @JvmStatic
    val extraDimensions: MutableMap<String, String> = ConcurrentHashMap()

    /** True when lines of [level] are sent: at or above the config's level (debug without one). */
    @JvmStatic
    fun isLevelEnabled(level: RemoteLoggingConfigData.LogLevel): Boolean {
        val lowest = remoteLogConfig?.log_level ?: RemoteLoggingConfigData.LogLevel.debug
        return level.ordinal >= lowest.ordinal
    }

    /** The partner key the remote logging config is asked for with, null when this install has none. */
    @JvmStatic
    fun getLoggingKey(context: Context): String? =
        context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getString(LOGGING_KEY, null)
}
