package com.symerex.client.connect.core.log.event;

/**
 * Constants shared by the app's log and analytics events.
 */
public final class EventConstants {

    private EventConstants() {
    }

    /**
     * The app's log levels, lowest first. A message passes AppLogger's threshold when its level is
     * declared at or after AppLogger.logLevel.
     */
    public enum LogLevel {
        VERBOSE,
        DEBUG,
        INFO,
        WARN,
        ERROR
    }
}
