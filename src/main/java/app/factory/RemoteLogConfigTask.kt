/*
 * An RxJava Action that fetches the remote logging configuration, normalizes it, saves it to
 * preferences and publishes it on RemoteLoggingManager, all while holding
 * RemoteLoggingManager.lock. The config is cleared first, so if the request or any later step
 * throws, it stays null and the lock is still released.
 */
package app.factory

import com.google.gson.GsonBuilder
import com.symerex.client.connect.core.log.AppLogger
import com.symerex.client.connect.core.log.remotelogging.RemoteLoggingManager
import com.symerex.client.connect.core.util.AppPreferences
import com.symerex.client.rest.CoreAPI
import com.symerex.client.rest.data.remotelogging.RemoteLoggingConfigData
import io.reactivex.rxjava3.functions.Action

class RemoteLogConfigTask(
    val partnerId: String?,
    val coreApi: CoreAPI,
    val userId: String?,
    val sessionToken: String?,
    val deviceKey: String?,
    val appVersion: String?,
    val defaultRegionId: String?
) : Action {
    override fun run() {
        val reentrantLock = RemoteLoggingManager.lock
        reentrantLock.lock()
        try {
            RemoteLoggingManager.remoteLogConfig = null
            val blockingGet = (
                if (partnerId != null && partnerId.length > 0) {
                    coreApi.getRemoteLoggingConfigWithPartnerId(userId, sessionToken, "android", deviceKey, appVersion, partnerId)
                } else {
                    coreApi.getRemoteLoggingConfig(userId, sessionToken, "android", deviceKey, appVersion, defaultRegionId)
                }
            ).blockingGet()
            val data = blockingGet.remote_log_config

            AppLogger.getInstance().log("RemoteLogging", "Got remote logging config: " + GsonBuilder().setPrettyPrinting().create().toJson(data))

            // Entries are stored lowercase, so entries differing only in case collapse into one.
            data.exclusion_list = HashSet(data.exclusion_list.map { it.lowercase() })

            // A missing log level defaults to debug.
            data.log_level = data.log_level ?: RemoteLoggingConfigData.LogLevel.debug

            val preferences = AppPreferences.getInstance()
            val json = preferences.gson.toJson(data)
            // commit writes synchronously, so the stored copy is saved before the config is
            // published.
            preferences.editor.putString("remote_logging_config", json).commit()

            RemoteLoggingManager.remoteLogConfig = data
        } finally {
            reentrantLock.unlock()
        }
    }
}
