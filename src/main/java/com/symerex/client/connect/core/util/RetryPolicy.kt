package com.symerex.client.connect.core.util

import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.ObservableSource
import io.reactivex.rxjava3.functions.Function
import java.io.IOException

/**
 * Retry rule for a call (use with retryWhen): a failure of the network is tried again, up to
 * [maxRetries] times; any other error, or the failure after the last retry, ends the call.
 */
class RetryPolicy(private val maxRetries: Int) : Function<Observable<Throwable>, ObservableSource<*>> {
    /** Whether the user is offered a retry when the call fails (false for background calls). */
    var showRetryOption = false
        private set
    /** The third flag of a retry table entry (authentication, devices and verify calls). */
    var silentRetry = false
        private set

    /** A retry table entry's policy ([com.symerex.client.connect.core.rest.retry.RetryPolicyRegistry]). */
    constructor(maxRetries: Int, showRetryOption: Boolean, silentRetry: Boolean = false) : this(maxRetries) {
        this.showRetryOption = showRetryOption
        this.silentRetry = silentRetry
    }

    override fun apply(errors: Observable<Throwable>): ObservableSource<*> {
        var retries = 0
        return errors.flatMap { error ->
            if (error is IOException && retries < maxRetries) {
                retries++
                Observable.just(retries)
            } else {
                Observable.error<Int>(error)
            }
        }
    }
}
