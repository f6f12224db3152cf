package com.symerex.client.connect.core.ondemand

import app.search.SearchPage
import rx.Emitter
import rx.Observable

/**
 * The on-demand search as the deep-link resolver reads it: [OnDemandApi.search] handed out as an
 * RxJava 1 Observable (the resolver's chain is RxJava 1). Disposing the subscription ends the request.
 */
class OnDemandSearch(private val api: OnDemandApi) {

    fun search(request: SearchRequest): Observable<SearchPage> = Observable.create({ emitter ->
        val request3 = api.search(request).subscribe({ emitter.onNext(it) }, { emitter.onError(it) }, { emitter.onCompleted() })
        emitter.setCancellation { request3.dispose() }
    }, Emitter.BackpressureMode.BUFFER)
}
