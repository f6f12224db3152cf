/*
 * Builds the series popularity request. It asks for playable items only when hide_upcoming_shows
 * is set, and limits results to the user's offer ids unless unsubscribed content is shown. It also
 * sets pageLength from the request's length param.
 */
package com.symerex.client.connect.core.datasources

import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.util.ClientUtils
import com.symerex.client.connect.core.util.UserPreferenceUtils
import com.symerex.client.util.StringUtils

internal class SeriesDataSource : PopularityDataSource(ContentDataSource.Type.SERIES) {
  /**
   * Read once at construction, so a config change affects only new instances.
   */
  val hideUpcomingShows: Boolean = AppManager.getDependencyProvider().getClientConfig()
      .isEnabled("hide_upcoming_shows")

  override fun buildRequest(): RecommendationRequest {
    var length: Int? = null
    val request: RecommendationRequest =
        RecommendationRequest("series", if (hideUpcomingShows) "playable" else null)
    request.applyDefaults()
    var offerIds: String? = null
    if (!ClientUtils.isShowUnsubscribedContent()) {
      val offerIdList = UserPreferenceUtils.offerIds
      if (StringUtils.isNotEmpty(offerIdList)) {
        offerIds = StringUtils.join(",", offerIdList)
      }
    }
    // offerIds stays null when unsubscribed content is shown or the user has no offer ids.
    request.put("offer_id", offerIds, false)
    val lengthParam = request.params["length"] as String?
    if (lengthParam != null) {
      // parseInt throws on a length that is not numeric.
      length = Integer.parseInt(lengthParam)
    }
    // Fall back to a page of 50 when the request carries no length
    pageLength = length ?: 50
    return request
  }
}
