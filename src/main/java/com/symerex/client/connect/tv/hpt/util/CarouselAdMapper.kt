/*
 * Converts a Carousel into an advertisement-type PCDCarouselData for the rest of the pipeline. It
 * copies the name and path, keeps only the content entries that carry an advertisement, and reads
 * the refresh rate and cache age from the carousel, with -1 meaning unset.
 */
package com.symerex.client.connect.tv.hpt.util

import com.symerex.client.connect.core.pcd.PCDCarouselData
import com.symerex.client.connect.core.pcd.PCDConstants
import com.symerex.client.rest.data.Advertisement
import com.symerex.client.rest.data.Carousel
import com.symerex.client.util.StringUtils
import reactive.Function2

class CarouselAdMapper<T, R>(private val helper: DefaultErrorConsumer) : Function2<T, R> {
    /**
     * The casts are unchecked, so this throws ClassCastException unless T is Carousel and R
     * accepts PCDCarouselData.
     */
    override fun apply(t: T): R {
        val carousel = t as Carousel
        val type = PCDConstants.PCDContentType.ADVERTISEMENT
        val contentId = com.google.android.gms.internal.pal.a_2.c(carousel.name, carousel.path)
        val title = if (StringUtils.isStringNotEmpty(carousel.name)) carousel.name else ""
        val path = if (StringUtils.isStringNotEmpty(carousel.path)) carousel.path else ""
        // Entries without an advertisement are skipped and the order is kept, so three contents
        // where the middle one has no advertisement give two ads.
        val ads = mutableListOf<Advertisement>().apply {
            if (!StringUtils.isCollectionEmpty(carousel.contentList)) {
                carousel.contentList.forEach { content ->
                    content.advertisement?.let {
                        add(it)
                    }
                }
            }
        }
        // Gives -1 when metadata is empty or has no adRefreshRate key.
        val adIntervalSeconds =if (StringUtils.isMapEmpty(carousel.metadata)) {
            -1
        } else {
            carousel.metadata["adRefreshRate"]?.toInt() ?: -1
        }
        // Gives -1 when metadata is empty or cacheMaxAge is null, so a cache age counts only when
        // metadata is present.
        val cacheExpiryTime: Int = if (StringUtils.isMapEmpty(carousel.metadata)) {
            -1
        } else {
            carousel.cacheMaxAge?.toInt() ?: -1
        }
        // The arguments are positional, so cacheExpiryTime must come before adIntervalSeconds.
        return PCDCarouselData(type,
            contentId,
            "",
            title,
            path,
            null,
            null,
            ads,
            false,
            false,
            false,
            false,
            false,
            false,cacheExpiryTime,
            adIntervalSeconds,
            false) as R
    }
}
