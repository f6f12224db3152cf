package com.symerex.client.connect.core.lifecycle

/**
 * Told by [AppLifecycle] when the app as a whole moves between foreground and background.
 */
interface AppLifecycleListener {

    /**
     * @param firstForeground true on the first foreground of the process
     * @param startupComplete whether the startup sequence has completed
     */
    fun onForeground(firstForeground: Boolean, startupComplete: Boolean)

    /** @param startupComplete whether the startup sequence has completed */
    fun onBackground(startupComplete: Boolean)
}
