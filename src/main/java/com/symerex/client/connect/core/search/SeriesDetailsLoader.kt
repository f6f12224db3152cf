/*
 * Collects the ids of a section's contents and, if there are any, fetches series details for all
 * of them in one request. The response flows through ResultMapper(12) into a SearchPage, then
 * SearchResponseMapper for availability filtering, then TvResultsWrapper into a TV section.
 * TvErrorFallback turns any error in that chain into an empty TV section.
 */
package com.symerex.client.connect.core.search

import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.search.SearchModel.SearchSection
import com.symerex.client.rest.MobiRestConnector
import com.symerex.client.util.StringUtils
import io.reactivex.rxjava3.functions.Function as Function2
import app.lineup.LineupUtils
import app.content3.ResultMapper
import app.search.SearchPage
import com.symerex.client.rest.data.SeriesResponse
import io.reactivex.rxjava3.core.Observable as Observable2
class SeriesDetailsLoader(private val searchModel: SearchModel) : Function2<SearchSection, Observable2<SearchSection>> {
	override fun apply(sectionData: SearchSection): Observable2<SearchSection> {
		val ids = ArrayList<String>()
		for (contentData in sectionData.contents) {
			ids.add(contentData.id)
		}
		// An empty id list completes without emitting anything, which is different from emitting
		// an empty TV section.
		return if (StringUtils.isEmpty(ids)) { // accommodate empty list from search result.
			Observable2.empty<SearchSection>()
		} else {
			val onDemandRepository = AppManager.dependencyProvider.getOnDemandApi()
			val cacheTime = MobiRestConnector.CACHE_TIME_DEFAULT
			val exclusiveContentEnabled = LineupUtils.isExclusiveContentEnabled()
			val seriesDetails: Observable2<SearchPage> = if (StringUtils.isEmpty(ids)) {
				Observable2.error<SearchPage>(Throwable("Series ids list is empty!"))
			} else {
				// Ids are joined with commas into one argument, so ids a and b become "a,b". The
				// exclusive flag is passed as true or null and is never false.
				onDemandRepository.api
						.getSeriesDetails(cacheTime,
								StringUtils.join(",", ids),
								if (exclusiveContentEnabled) true else null)
						.flatMap(ResultMapper(12) as Function2<SeriesResponse, Observable2<SearchPage>>)
			}
			seriesDetails
					.flatMap(SearchResponseMapper(searchModel))
					.map(TvResultsWrapper)
					.onErrorResumeNext(TvErrorFallback)
		}
	}

}
