/*
 * Error handler for a search stream: for any Throwable it resumes with a single EPISODES
 * SearchSection that has no contents, so the episodes section ends empty and the stream does not
 * fail.
 */
package com.symerex.client.connect.core.search

import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.search.SearchModel.SearchSection
import com.symerex.client.connect.core.search.SearchModel.SearchType
import io.reactivex.rxjava3.functions.Function as Function2
import io.reactivex.rxjava3.core.Observable as Observable2
object EpisodesErrorFallback : Function2<Throwable, Observable2<SearchSection>> {
	override fun apply(throwable: Throwable): Observable2<SearchSection> {
		return Observable2.just(SearchSection(SearchType.EPISODES, listOf<ContentData>()))
	}
}
