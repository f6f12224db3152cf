package com.symerex.client.connect.core.pcd

import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.functions.Function

internal object EmptyOnErrorFunction : Function<Throwable, Observable<Any>> {
    @Throws(Throwable::class)
    override fun apply(t: Throwable): Observable<Any> {
        // The throwable is ignored and not logged, unlike FilterLoadErrorHandler; every failure
        // becomes Observable.empty().
        return Observable.empty()
    }
}
