package com.symerex.client.auth

import com.symerex.client.auth.RefreshTimer as TokenRefreshTimer
import rx.Completable
import rx.schedulers.Schedulers

/**
 * Fires when tokenRefreshTimer wants to fire.
 * It runs the TokenRefreshTask on the io scheduler and ignores its errors.
 */
internal class TokenRefreshTimerFireHandler(private val timer: TokenRefreshTimer) : (Long) -> Unit {

    /**
     * tick is not used. The task runs on the io scheduler and returns at once, and onErrorComplete
     * drops any error it raises.
     */
    override fun invoke(tick: Long) {
        AuthController.logger.log.i("Auth", "token refresh timer fire")

        val tokenRefreshTask = TokenRefreshTask(timer)
        Completable.fromAction(tokenRefreshTask)
                .subscribeOn(Schedulers.io())
                .onErrorComplete()
                .subscribe()
    }
}
