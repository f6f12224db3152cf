package com.symerex.client.util

/** Process-wide client behaviour switches that the app sets at start. */
object ClientSettings {
    /** Whether a failed interactive sign-in prompts for credentials again instead of ending logged out. */
    @JvmStatic
    var retryFailedInteractiveLogin: Boolean = true
}
