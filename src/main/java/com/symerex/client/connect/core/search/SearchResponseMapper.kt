/*
 * Turns a SearchPage into an Observable that emits one list. An empty item list yields one empty
 * list, and if VOD is available now the items pass through unchanged. Otherwise each item is
 * tested with AvailabilityPredicate and the survivors are collected back into a single list.
 */
package com.symerex.client.connect.core.search

import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.media.MediaPlaybackHelper
import com.symerex.client.util.StringUtils
import io.reactivex.rxjava3.functions.Function as Function2
import predicates.AvailabilityPredicate
import app.search.SearchPage
import io.reactivex.rxjava3.core.Observable as Observable2
class SearchResponseMapper(private val searchModel: SearchModel) : Function2<SearchPage, Observable2<List<ContentData>>> {
	override fun apply(searchPage: SearchPage): Observable2<List<ContentData>> {
		val result = searchPage.items
		if (StringUtils.isEmpty(result)) {
			return Observable2.just<List<ContentData>>(emptyList<ContentData>())
		} else if (MediaPlaybackHelper.isVodAvailableNow()) {
			return Observable2.just<List<ContentData>>(result)
		} else {
			return Observable2.fromIterable<ContentData>(result)
					.filter(AvailabilityPredicate(searchModel))
					.toList()
					.toObservable()
		}
	}
}
