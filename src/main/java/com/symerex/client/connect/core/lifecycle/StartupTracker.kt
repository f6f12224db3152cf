package com.symerex.client.connect.core.lifecycle

/**
 * Notes when each phase of the app's start ends (e.g. "startup" once the start-up sequence is
 * done).
 */
interface StartupTracker {
    fun end(phase: String)
}
