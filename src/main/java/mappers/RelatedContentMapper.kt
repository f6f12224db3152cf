package mappers

import com.symerex.client.connect.core.ondemand.OnDemandApi
import com.symerex.client.connect.core.ondemand.SearchRequest
import com.symerex.client.rest.data.SearchResponse
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.ObservableSource
import io.reactivex.rxjava3.functions.Function

/**
 * Kind 6 (RelatedContentDataSource's related-content search, its only user): the search answer as
 * one page of items for [request], as the on-demand search pages its answers
 * (OnDemandApi.mapSearchResults).
 */
class RelatedContentMapper(private val kind: Int, private val onDemandApi: OnDemandApi, private val request: SearchRequest) :
    Function<SearchResponse, ObservableSource<Any>> {
    override fun apply(response: SearchResponse): ObservableSource<Any> =
        Observable.just(onDemandApi.mapSearchResults(request, response))
}
