package com.symerex.client.rest.data.remotelogging

/**
 * What a device logs remotely: the lowest level sent, and the log tags left out (exclusion_list).
 */
class RemoteLoggingConfigData {
    enum class LogLevel { verbose, debug, info, warn, error }

    var log_level: LogLevel? = null
    var exclusion_list: Set<String> = emptySet()
}
