package com.symerex.client.connect.core.recording

/**
 * Called when the user presses the positive button on the do-not-delete limit dialog.
 */
interface RetryCallback {
    fun onRetry()
}
