/*
 * Builds the series search request. On the V52 API with hide_upcoming_shows, it adds a start_time
 * and timeslice window. With filter_by_child_protection_rating, it adds the user's ratings. It
 * then restricts results to series refs, sorts by original_air_date and then
 * start_of_availability, and adds offer_ids unless unsubscribed content is shown.
 */
package com.symerex.client.connect.core.datasources

import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.ondemand.SearchRequest
import com.symerex.client.connect.core.util.ClientUtils
import com.symerex.client.connect.core.util.ContentRefUtils
import com.symerex.client.connect.core.util.TimeWindow
import com.symerex.client.connect.core.util.UserPreferenceUtils
import com.symerex.client.util.StringUtils
import app.resources.LogHelper

class SeriesRequestFactory(type: ContentDataSource.Type?) : SearchRequestDataSource(type) {
  override fun buildRequest(): SearchRequest {
    val request: SearchRequest = SearchRequest()
    // The time window is added only when both the V52 API and the flag apply.
    if (ClientUtils.isV52ApiSupported()) {
      if (AppManager.getDependencyProvider().getClientConfig().isEnabled("hide_upcoming_shows")) {
        val timeWindow: TimeWindow = ContentRefUtils.createTimeWindow(false)
        request.put(
            "start_time", java.lang.Long.toString(timeWindow.startTime), false
        )
        request.put(
            "timeslice", java.lang.Long.toString(timeWindow.timeslice), false
        )
      }
    }
    if (AppManager.getDependencyProvider().getClientConfig().isEnabled("filter_by_child_protection_rating")) {
      val ratings: String = StringUtils.join(
          ",", UserPreferenceUtils.childProtectionRatings
      )
      // An empty joined ratings string adds no param, so no rating filter is sent.
      if (StringUtils.isNotEmpty(ratings)) {
        request.put("child_protection_rating", ratings, false)
      }
    }
    request.seriesOnly = true
    request.appendParam(
        "ref_types", SearchRequest.RefType.SERIES.value
    )
    // Fields and directions pair by position, so both keys sort descending.
    request.setSort(
        "original_air_date,start_of_availability",
        "desc,desc"
    )
    var offerIds: String? = null
    if (!ClientUtils.isShowUnsubscribedContent()) {
      val offerIdList = UserPreferenceUtils.offerIds
      if (StringUtils.isNotEmpty(offerIdList)) {
        offerIds = StringUtils.join(",", offerIdList)
      }
    }
    // offer_ids stays null when unsubscribed content is shown or the user has no offer ids.
    request.put("offer_ids", offerIds, false)
    AppManager.getDependencyProvider().getEpgDmaManager()
    LogHelper.searchLog.log()
    return request
  }
}
