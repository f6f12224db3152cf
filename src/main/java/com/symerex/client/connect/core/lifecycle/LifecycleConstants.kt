package com.symerex.client.connect.core.lifecycle

object LifecycleConstants {
    /** The log tag of the app's lifecycle and start-up. */
    const val TAG = "AppLifecycle"
}
