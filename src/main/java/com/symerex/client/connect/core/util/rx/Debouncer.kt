package com.symerex.client.connect.core.util.rx

import rx.Subscription
import rx.functions.Action1
import rx.schedulers.Schedulers
import rx.subjects.PublishSubject
import java.util.concurrent.TimeUnit

/**
 * Runs an action on the computation scheduler after emissions on [trigger] have passed
 * through the delay window.
 */
class Debouncer(
    private val action: Runnable,
) {
    /**
     * The window is fixed at 3 seconds; nothing can change it.
     */
    private val delay: Long = 3
    private val unit: TimeUnit = TimeUnit.SECONDS
    val trigger: PublishSubject<Boolean> = PublishSubject.create()
    private val errorHandler: Action1<Throwable>? = null
    private lateinit var subscription: Subscription

    /**
     * Drops any earlier subscription and subscribes to [trigger] again.
     */
    fun start() {
        // The check avoids touching the lateinit before the first start(). Unsubscribing keeps
        // repeated start() calls from running the action twice per trigger.
        if (this::subscription.isInitialized) subscription.unsubscribe()
        subscription = trigger
            .debounce(delay, unit)
            .subscribeOn(Schedulers.computation())
            .subscribe(
                { action.run() },
                { error -> errorHandler?.call(error) }
            )
    }
}
