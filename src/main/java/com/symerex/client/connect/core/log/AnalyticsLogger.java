package com.symerex.client.connect.core.log;

/**
 * The name the browse screens' Java code gives the app's logger: the one AppLogger, which also holds
 * the analytics state (navigation, content info) those screens fill.
 */
public final class AnalyticsLogger {

    private AnalyticsLogger() {
    }

    public static AppLogger getInstance() {
        return AppLogger.getInstance();
    }
}
