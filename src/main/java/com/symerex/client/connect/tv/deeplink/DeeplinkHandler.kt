package com.symerex.client.connect.tv.deeplink

/**
 * Holds one deep-link action that arrived before the TV screen could take it; processPending
 * runs it once and forgets it. DeferredRunnable kind 18 is its only user.
 */
class DeeplinkHandler {

    /** The action waiting to run, or null. */
    var pending: Runnable? = null

    fun processPending() {
        val action = pending ?: return
        pending = null
        action.run()
    }
}
