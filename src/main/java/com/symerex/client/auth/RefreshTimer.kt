package com.symerex.client.auth

import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers
import java.util.concurrent.TimeUnit

/**
 * Renews the signed-in user's access token before it runs out. [start] schedules one forced refresh at
 * three quarters of the token's lifetime (at once when the stored token has already expired; the timer's tick goes
 * to [TokenRefreshTimerFireHandler]); the
 * refresh result reaches the controller's token status listeners, whose success handler starts the
 * timer again. [stop] cancels the pending refresh. Nothing is scheduled without stored tokens.
 */
class RefreshTimer(private val authController: AuthController) {

    private var pending: Disposable? = null

    @Synchronized
    fun start() {
        stop()
        val info = authController.authInfo ?: return
        val lifetimeSeconds = info.authTokenResponse.expiresIn.toLong()
        val delaySeconds = if (authController.isAccessTokenExpired) 0L else lifetimeSeconds * 3 / 4
        AuthController.logger.log.i("Auth", "token refresh timer: refreshing in $delaySeconds s")
        pending = Single.timer(delaySeconds, TimeUnit.SECONDS, Schedulers.io())
            .onErrorReturn(TokenRefreshTimerErrorHandler)
            .subscribe(TokenRefreshTimerFireHandler(this))
    }

    @Synchronized
    fun stop() {
        pending?.dispose()
        pending = null
    }

    /** The controller whose tokens the timer renews. */
    val controller: AuthController
        get() = authController
}
