package com.symerex.client.util

/**
 * The Application's build flags for code that runs without the Application at hand; set first
 * thing in AppManager.onCreate. They are the flags [DefaultOptions] hands out, so both read the
 * same values.
 */
object ConfigHolder {
    @JvmStatic
    var config: SeriesCallback
        get() = DefaultOptions.defaults
        set(value) {
            DefaultOptions.defaults = value
        }
}
