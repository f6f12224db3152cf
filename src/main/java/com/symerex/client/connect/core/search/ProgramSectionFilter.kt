/*
 * Filters a SearchSection in place. It rebuilds the contents from the items that pass and returns
 * the same section object. The in-home flag and VOD availability are read once, before the loop,
 * so every item in one pass is judged against the same state.
 */
package com.symerex.client.connect.core.search

import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.media.MediaPlaybackHelper
import com.symerex.client.connect.core.ondemand.SearchRequest
import com.symerex.client.connect.core.search.SearchModel.SearchSection
import io.reactivex.rxjava3.functions.Function as Function2
/**
 * Keeps the available programs (all of them while the user is in home),
 * VODs while VOD is available, and shared refs.
 */
class ProgramSectionFilter(private val searchModel: SearchModel) : Function2<SearchSection, SearchSection> {

	override fun apply(searchSection: SearchSection): SearchSection {
		val list: MutableList<ContentData> = ArrayList()
		val isUserInHome = searchModel.profileManager.isUserInHome
		val isVodAvailableNow = MediaPlaybackHelper.isVodAvailableNow()
		for (contentData in searchSection.contents) {
			// refType is compared case-insensitively with the enum's toString, so "program" and
			// "PROGRAM" both match; items matching neither ref type nor SHARED_REF are dropped.
			if (contentData.refType.equals(SearchRequest.RefType.PROGRAM.toString(), ignoreCase = true)) { // program
				// In home, isAvailable is never consulted, so an unavailable program is kept in
				// home and dropped outside it.
				if (isUserInHome || searchModel.isAvailable(contentData)) {
					list.add(contentData)
				}
			} else if (contentData.refType.equals(SearchRequest.RefType.VOD.toString(), ignoreCase = true)) { // vod
				if (isVodAvailableNow) {
					list.add(contentData)
				}
			} else if (contentData.type == ContentData.Type.SHARED_REF) {
				list.add(contentData)
			}
		}
		searchSection.contents = list
		return searchSection
	}

}
