package com.symerex.client.crashlytics

import com.symerex.client.connect.core.log.AppLogger
import java.util.concurrent.ConcurrentHashMap

/**
 * The app's crash report: the keys and user id that describe the session, and the non-fatal errors it
 * met, each written to the log with the keys set so far.
 */
object Crashlytics {

    private const val TAG = "Crashlytics"

    private val keys = ConcurrentHashMap<String, String>()

    @Volatile
    private var userId: String? = null

    @JvmStatic
    fun setCustomKey(key: String, value: Any?) {
        keys[key] = value.toString()
    }

    @JvmStatic
    fun setKey(key: String, value: Any?) = setCustomKey(key, value)

    @JvmStatic
    fun setUserIdentifier(id: String?) {
        userId = id
    }

    /** Records a non-fatal error. */
    @JvmStatic
    fun recordException(throwable: Throwable) {
        AppLogger.getInstance().error(TAG, "non-fatal (user {}, keys {})", userId, HashMap(keys), throwable)
    }

    @JvmStatic
    fun logException(throwable: Throwable) = recordException(throwable)

    @JvmStatic
    fun record(throwable: Throwable) = recordException(throwable)
}
