/*
 * Rebuilds a section's contents in place, keeping only items whose start time falls strictly
 * inside a window that opens now, and returns the same section.
 */
package com.symerex.client.connect.core.search

import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.search.SearchModel.SearchSection
import com.symerex.client.util.TimeUtils
import io.reactivex.rxjava3.functions.Function as Function2
/**
 * Keeps the contents that start within the next 604800 seconds (one week).
 */
class UpcomingWindowFilter (private val searchModel: SearchModel) : Function2<SearchSection, SearchSection> {
	override fun apply(searchSection: SearchSection): SearchSection {
		val contents = searchSection.contents
		val list: MutableList<ContentData> = ArrayList()
		for (contentData in contents) {
			// The clock is read again for each item, so the window can move during a long pass.
			val currentTime = TimeUtils.currentTimeSeconds()
			// Items without programData are dropped, including shared-ref hits whose hinted refs
			// would otherwise be checked below.
			if (contentData.programData == null) {
				continue
			}
			if (contentData.type == ContentData.Type.SHARED_REF_SEARCH_HIT) {
				// A shared-ref hit is kept if any of its hinted refs starts in the window; the
				// break stops the same item from being added twice.
				for (programData in contentData.hintedAssetRefs()) {
					val diff = programData.start_time
					// Both bounds are exclusive: with currentTime 1000, a start of 1000 or 605800
					// is dropped and a start of 1001 is kept.
					if (currentTime < diff && diff < currentTime + 604800) {
						list.add(contentData)
						break
					}
				}
			} else {
				val programData = contentData.programData
				val diff = programData.start_time
				
				
				if (currentTime < diff && diff < currentTime + 604800) {
					list.add(contentData)
				}
			}
		}
		searchSection.contents = list
		return searchSection
	}
	
}
