/*
 * Writes a successful related-videos result into the shared OfferStatus when the callback value,
 * cast to a list, passes the isNotEmpty check; otherwise nothing changes.
 */
package com.symerex.client.connect.tv.details.viewmodels

import com.symerex.client.connect.core.util.DataRequestStatus
import com.symerex.client.util.StringUtils as AccessibilityTextJoiner

internal class RelatedVideosCallback(private val offerStatus: OfferStatus) : (Any?) -> Unit {
    override fun invoke(value: Any?) {
        val list = value as List<*>?
        if (AccessibilityTextJoiner.isNotEmpty(list)) {
            offerStatus.relatedVideos.value = OfferStatus.Result(DataRequestStatus.SUCCESS, list, null)
        }
    }
}
