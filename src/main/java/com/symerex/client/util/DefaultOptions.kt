package com.symerex.client.util

/**
 * default options
 */
object DefaultOptions {
    /**
     * All eight flags start false; the var lets callers replace the shared defaults.
     */
    var defaults: SeriesCallback = SeriesCallback(false, false, false, false, false, false, false, false)

    /** These options, under the name core.CoreHandler (its only user) reads them by. */
    @JvmStatic
    fun getInstance(): DefaultOptions = this

    /**
     * Whether an error alert's dismissal ends the process ([SeriesCallback.killAppOnError]) rather
     * than shutting the app down (core.CoreHandler).
     */
    fun shouldKillAppOnError(): Boolean = defaults.killAppOnError
}
