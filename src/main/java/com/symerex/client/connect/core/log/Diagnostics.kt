package com.symerex.client.connect.core.log

import com.symerex.client.crashlytics.Crashlytics

/**
 * What the app notes about its state for diagnosing failures: whether a user is signed in and how
 * the IPv6 check went. Each value also goes to the crash reports as a key; IPv6 support is sent with
 * the analytics user info.
 */
class Diagnostics internal constructor(private val logger: AppLogger) {
    /** "true" while a user is signed in, "false" once signed out, "NA" before either. */
    var logInContext: String = "NA"
        private set

    /** Why the IPv6 check failed, empty when it passed. */
    var ipv6Exception: String = ""
        private set

    fun setLogInContext(loggedIn: String) {
        logInContext = loggedIn
        Crashlytics.setKey("logged_in", loggedIn)
    }

    fun setIpv6Exception(message: String) {
        ipv6Exception = message
        Crashlytics.setKey("ipv6_exception", message)
    }

    fun supportsIpv6Address(supported: Boolean) {
        logger.commonPayload.userInfo.SupportsIpv6 = supported
        Crashlytics.setKey("supports_ipv6", supported)
    }
}
