/*
 * Decides whether a carousel from a screen response may be shown; the pagination source drops
 * every carousel rejected here. The path's text before the first colon picks the rule, and
 * hasOnlyKnownPlaceholders checks its braced tokens.
 */
package com.symerex.client.connect.core.pcd

import com.symerex.client.rest.data.Carousel
import com.symerex.client.util.StringUtils

object CarouselValidator {

    /**
     * Returns false for a carousel with an empty name, and on any exception, which is printed
     * rather than rethrown.
     */
    fun isValidCarousel(carousel: Carousel): Boolean {
        if (!StringUtils.isNotEmpty(carousel.name)) {
            return false
        }

        try {
            return if (carousel.path.startsWith("app:")) {
                // "app:" paths must name a known app carousel.
                PCDConstants.APP_CAROUSEL_IDS.contains(carousel.path.split(":")[1])
            } else {
                // Only a hasCarouselAds value of "true", in any letter case, marks an ads
                // carousel, and such carousels need no content list.
                val carouselAds = !StringUtils.isMapEmpty(carousel.metadata)
                        && carousel.metadata["hasCarouselAds"]?.toBoolean() ?: false
                if (carouselAds) {
                    carousel.path.split(":")[0] == "getCarouselDetails" && hasOnlyKnownPlaceholders(
                        carousel
                    )
                } else {
                    // A path of ":x" gives an empty flow but is itself non-empty, so it reaches
                    // the last branch and is rejected there.
                    val flow = if (carousel.path.isNotEmpty())
                        carousel.path.split(":")[0]
                    else ""
                    if (flow.isNotEmpty()) {
                        // Aggregator paths need a supported flow, content and only known placeholders.
                        PCDConstants.SUPPORTED_FLOWS.contains(carousel.path.split(":")[0])
                                && StringUtils.hasItems(carousel.contentList)
                                && hasOnlyKnownPlaceholders(carousel)
                    } else {
                        // Without a flow, only an empty path with content is accepted.
                        !StringUtils.isNotEmpty(carousel.path)
                                && StringUtils.hasItems(carousel.contentList)
                    }
                }

            }
        } catch (exp: Exception) {
            exp.printStackTrace()
            return false
        }
    }

    fun hasOnlyKnownPlaceholders(carousel: Carousel): Boolean {
        // Each shortest braced token is checked with its braces, so "f:{a}{b}" checks "{a}" and
        // "{b}". A path with no braces passes, because all() over no matches is true.
        val regex = Regex("\\{.*?\\}")
        return regex.findAll(carousel.path).all { PCDConstants.KNOWN_PLACEHOLDERS.contains(it.value) }
    }
}
