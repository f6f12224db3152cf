package com.symerex.client.auth

import app.browse.DeferredRunnable
import com.symerex.client.connect.core.AppManager
import rx.functions.Action0

/**
 * Token renewals run as RxJava 1 actions; kind picks the work.
 * Kind 3 (AppLifecycle's start, the starting activity as target): renews the access token if it is due, keeping the
 * current token if the renewal fails, before the start-up sequence runs.
 * The timer's form ([TokenRefreshTimerFireHandler], the timer as target): the timer's forced refresh, which is
 * DeferredRunnable's kind 6.
 */
class TokenRefreshTask(val target: Any?, val kind: Int) : Action0 {

    constructor(timer: RefreshTimer) : this(timer, TIMER)

    override fun call() {
        when (kind) {
            3 -> AppManager.dependencies.getAuthController().refreshAccessToken(false, true)
            TIMER -> DeferredRunnable(target, 6).run()
            else -> throw IllegalStateException("No TokenRefreshTask of kind $kind")
        }
    }

    private companion object {
        /** The timer's form has no kind of its own. */
        const val TIMER = -1
    }
}
