/*
 * A single-method hook the limit alert's positive button calls to retry.
 */
package com.symerex.client.connect.core.recording

fun interface RetryCallback {
    fun onRetry()
}
