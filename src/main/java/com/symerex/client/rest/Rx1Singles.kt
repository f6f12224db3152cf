@file:JvmName("Rx1Singles")

package com.symerex.client.rest

import io.reactivex.rxjava3.core.Single

/**
 * The one item of an RxJava 1 Observable (the GuideAPI endpoints that still answer in RxJava 1) as an RxJava 3
 * Single, for RxJava 3 callers: like RxJava 3's own singleOrError, it fails unless exactly one item comes.
 * Disposing the Single unsubscribes from the call.
 */
fun <T : Any> rx.Observable<T>.singleOrError(): Single<T> = Single.create { emitter ->
    val subscription = toSingle().subscribe({ emitter.onSuccess(it) }, { emitter.tryOnError(it) })
    emitter.setCancellable { subscription.unsubscribe() }
}
