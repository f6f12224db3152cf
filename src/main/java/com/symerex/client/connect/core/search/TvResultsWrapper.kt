/*
 * Wraps a list of contents, unchanged and in the same order, in a TV SearchSection;
 * SeriesDetailsLoader maps its filtered results through it.
 */
package com.symerex.client.connect.core.search

import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.search.SearchModel.SearchSection
import com.symerex.client.connect.core.search.SearchModel.SearchType
import io.reactivex.rxjava3.functions.Function as Function2
object TvResultsWrapper : Function2<List<ContentData>, SearchSection> {
	override fun apply(result: List<ContentData>): SearchSection {
		return SearchSection(SearchType.TV, result)
	}
}
