package com.symerex.client.connect.core.util

/**
 * A screen that can start itself over in place (rebuilding its content and running the start-up
 * sequence again) instead of being replaced by the startup screen.
 */
interface RestartableActivity {
    fun restart()
}
