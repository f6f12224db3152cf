package app.log

import com.tivo.kmm.reta.log.LogLevel

/**
 * The RETA logger's own log: each line with its key (tag) and level goes to [log]; RetaLogManager hands
 * them to AppLogger. Lines are written only while logging is enabled ([setEnabled], on for debug builds).
 */
fun interface RetaLogger {

    fun log(key: String, message: String, level: LogLevel)

    fun setEnabled(enabled: Boolean) {
        loggingEnabled = enabled
    }

    fun log(message: String) = write(TAG, message, LogLevel.DEBUG)

    fun logTrace(message: String) = write(TAG, message, LogLevel.VERBOSE)

    fun debug(key: String, message: String) = write(key, message, LogLevel.DEBUG)

    fun logError(key: String, message: String) = write(key, message, LogLevel.ERROR)

    private fun write(key: String, message: String, level: LogLevel) {
        if (loggingEnabled) {
            log(key, message, level)
        }
    }

    companion object {
        const val TAG = "RetaSDK"

        @Volatile
        var loggingEnabled = false
    }
}
