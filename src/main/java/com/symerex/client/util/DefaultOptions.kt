package com.symerex.client.util

/**
 * default options
 */
object DefaultOptions {
    /**
     * All eight flags start false; the var lets callers replace the shared defaults.
     */
    var defaults: SeriesCallback = SeriesCallback(false, false, false, false, false, false, false, false)
}
