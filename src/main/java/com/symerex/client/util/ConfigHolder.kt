package com.symerex.client.util

/**
 * Holds the Application's [AppConfig] for code that runs without the Application at hand; set
 * first thing in AppManager.onCreate.
 */
object ConfigHolder {
    @JvmStatic
    var config: AppConfig? = null
}
