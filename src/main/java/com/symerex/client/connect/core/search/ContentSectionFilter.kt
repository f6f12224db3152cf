package com.symerex.client.connect.core.search

import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.media.MediaPlaybackHelper
import com.symerex.client.connect.core.ondemand.SearchRequest
import com.symerex.client.connect.core.search.SearchModel.SearchSection
import io.reactivex.rxjava3.functions.Function as Function2
/**
 * Keeps the available programs (and, while the user is in home, the ones playable out of home),
 * episode and segment VODs while VOD is available, and shared refs.
 */
class ContentSectionFilter(private val searchModel: SearchModel) : Function2<SearchSection, SearchSection> {
	override fun apply(searchSection: SearchSection): SearchSection {
		val list: MutableList<ContentData> = ArrayList()
		val isUserInHome = searchModel.profileManager.isUserInHome
		// Read once per call, so every item in the section is judged against the same state.
		val isVodAvailableNow = MediaPlaybackHelper.isVodAvailableNow()
		for (contentData in searchSection.contents) {
			// refType is compared ignoring case. Items that match neither ref type and are not
			// SHARED_REF are dropped.
			if (contentData.refType.equals(SearchRequest.RefType.PROGRAM.toString(), ignoreCase = true)) { // program
				if (searchModel.isAvailable(contentData)) {
					list.add(contentData)
				}
				// programs playable out of home are added too while the user is in home.
				else if (isUserInHome && contentData.programData?.let { MediaPlaybackHelper.isProgramPlayableOutOfHome(it) } == true) {
					list.add(contentData)
				}
			} else if (contentData.refType.equals(SearchRequest.RefType.VOD.toString(), ignoreCase = true)) { // vod
				if (isVodAvailableNow) {
					val subtype = contentData.programType
					// Only episode and segment subtypes pass, ignoring case; every other VOD
					// subtype is dropped.
					if ("episode".equals(subtype, ignoreCase = true) || "segment".equals(subtype, ignoreCase = true)) {
						list.add(contentData)
					}
				}
			} else if (contentData.type == ContentData.Type.SHARED_REF) {
				list.add(contentData)
			}
		}
		// The same section is changed in place and returned.
		searchSection.contents = list
		return searchSection
	}

}
