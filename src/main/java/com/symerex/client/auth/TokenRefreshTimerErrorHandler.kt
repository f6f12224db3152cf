package com.symerex.client.auth

/**
 * Maps an error of the token refresh timer to a tick value of zero.
 */
internal object TokenRefreshTimerErrorHandler : (Throwable) -> Long {

    /**
     * Every error maps to a tick of 0, whatever the throwable is.
     */
    override fun invoke(throwable: Throwable): Long = 0L
}
