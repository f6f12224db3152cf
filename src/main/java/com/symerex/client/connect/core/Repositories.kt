package com.symerex.client.connect.core

import app.search.SearchPage
import com.symerex.client.connect.core.ondemand.OnDemandApi
import com.symerex.client.connect.core.ondemand.SearchRequest
import rx.Observable

/** The data sources that deep links read through, in the RxJava 1 form their handler chains. */
class Repositories(private val onDemand: OnDemandApi) {

    /** Searches the guide for what a deep link (e.g. a voice "watch" command) asks. */
    inner class SearchRepository {
        /** One page of results for [request]; the page is fetched when the stream is subscribed. */
        fun search(request: SearchRequest): Observable<SearchPage> =
            Observable.fromCallable { onDemand.search(request).blockingFirst() }
    }

    fun searchRepository(): SearchRepository = SearchRepository()
}
