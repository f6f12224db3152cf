/*
 * Fetches shared-grouping search details for a request and emits a content item for each navigator
 * entry whose name is a channel in the EPG. The response is flattened in order, first to
 * navigators and then to their entries, and each entry goes through the EPG channel lookup.
 */
package com.symerex.client.connect.core.datasources

import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.ondemand.SearchRequest
import com.symerex.client.connect.core.util.RequestParamUtils
import com.symerex.client.rest.MobiRestConnector
import com.symerex.client.rest.data.Navigator
import com.symerex.client.rest.data.NavigatorEntry
import io.reactivex.rxjava3.functions.Function

class SharedGroupingSearchDataSource(type: ContentDataSource.Type, clazz: Class<SearchRequest>) : ContentDataSource<SearchRequest>(type, clazz) {
    public override fun load(request: SearchRequest?): io.reactivex.rxjava3.core.Observable<ContentData> {
        var searchRequest = request as SearchRequest?
        searchRequest?.let { RequestParamUtils.checkParams(it.params) }

        // A null request sends null parameters straight to the API and skips the parameter check
        // above.
        return AppManager.dependencies.guideApi.searchDetailsWithSharedGroupingV2(MobiRestConnector.CACHE_TIME_DEFAULT, searchRequest?.params)
                .concatMapIterable(IterableMapper.navigatorsToIterable as Function<Any, Iterable<Navigator>>)
                .concatMapIterable(NavigatorEntriesMapper.instance as Function<Any, Iterable<NavigatorEntry>>)
                .flatMap(EpgChannelLookup)
    }

    public override fun isRefreshable(): Boolean {
        return false
    }

    public override fun isLocal(): Boolean {
        return false
    }
}
