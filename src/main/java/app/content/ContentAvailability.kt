/*
 * Decides whether a piece of content counts as available, mostly by asking whether one of its
 * offers has a subscription check that VendingManager reports as available. The ContentData
 * overload picks a rule by the type ordinal, looks up live channel data for one type, recurses
 * into shared reference assets for another and defers to the content's own availabilityCheck for
 * the rest. The list overload and the nullable ContentData extension property both route through
 * the same checks.
 */
package app.content

import app.di2.AppComponent
import app.resources.LogHelper
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.datasources.ContentDataMapper
import com.symerex.client.connect.core.epg.fromChannel
import com.symerex.client.connect.core.recording.RecordingUtils
import com.symerex.client.rest.data.OfferInfo
import com.symerex.client.vending.VendingManager

object ContentAvailability {
@JvmStatic
fun isAvailable(content: ContentData?): Boolean {
    if (content == null) {
        return false
    }

    LogHelper.checkString(2132018631)
    val availabilityOverride: Boolean? = null
    if (availabilityOverride == true) {
        return false
    }

    // Branches follow the ordinals of ContentData.Type.
    when (content.type?.ordinal) {
        // Ordinal 3 prefers the offers of the channel the EPG repository holds for this id, and
        // falls back to the content's own offers when no channel is found.
        3 -> {
            val epgRepository = (AppManager.dependencyProvider.component as AppComponent).epgRepository
            val channel = epgRepository.getChannel(content.id)
            if (channel != null) {
                val createContentDataFromChannel = ContentDataMapper.fromChannel(channel)
                return hasActiveOffer(createContentDataFromChannel.offers)
            }
            return hasActiveOffer(content.offers)
        }

        2, 4 -> {
            return hasActiveOffer(content.offers)
        }

        // Ordinal 6 is unavailable only when an offer is required and none is active; otherwise it
        // falls through to true.
        6 -> {
            if (content.offerRequired && !hasActiveOffer(content.offers)) {
                return false
            }
        }

        // Ordinal 8 is available if any shared reference asset is itself available, checked
        // recursively, or else if at least one recording exists for the shared ref id.
        8 -> {
            val firstAvailableContent = content.sharedRefAssets.firstOrNull { isAvailable(it) }
            if (firstAvailableContent == null) {
                val sharedRecordingId = content.sharedRefId
                if (RecordingUtils.getRecordingsForSharedRef(sharedRecordingId).isEmpty()) {
                    return false
                }
            }
        }

        // Ordinal 5 uses its own availabilityCheck when one is set and ignores offers in that
        // case.
        5 -> {
            if (content.availabilityCheck != null) {
                return content.availabilityCheck?.isAvailable() == true
            }
            return hasActiveOffer(content.offers)
        }

        else -> {
            // Without an availabilityCheck this yields false, so unknown or null types are
            // unavailable by default.
            return content.availabilityCheck?.isAvailable() == true
        }
    }

    // Only ordinals 6 and 8 reach this line.
    return true
}

/** Offers (e.g. a channel's) are available when one of them is active: see [hasActiveOffer]. */
@JvmStatic
fun isAvailable(offerInfos: List<OfferInfo>?): Boolean = hasActiveOffer(offerInfos)

/**
 * Null or empty lists give false; otherwise the loop stops at the first offer whose check exists
 * and reports available, so a single active offer is enough.
 */
@JvmStatic
fun hasActiveOffer(offerInfos: List<OfferInfo>?): Boolean {
    var z = false
    if (offerInfos != null) {
        if (offerInfos.isNotEmpty()) {
            var iterator = offerInfos.iterator()

            while (iterator.hasNext()) {
                val next = iterator.next()
                val subscriptionCheck = VendingManager.getInstance().getAvailabilityCheck(next.offer_id)
                if (subscriptionCheck != null && subscriptionCheck.isAvailable()) {
                    z = true
                    break
                }
            }

            return z
        }
    }

    return z
}
}

/** Whether [ContentAvailability.isAvailable] holds for this content (null content never is). */
val ContentData?.isAvailable: Boolean
    get() = ContentAvailability.isAvailable(this)
