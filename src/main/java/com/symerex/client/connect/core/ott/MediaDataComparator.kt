package com.symerex.client.connect.core.ott

import com.symerex.client.rest.data.MediaData

/**
 * Orders media by where [provider]'s list places their providers (display order); media of a
 * provider the list does not know come last, in their own order.
 */
class MediaDataComparator(private val provider: OttAppProvider) : Comparator<MediaData> {
    override fun compare(first: MediaData, second: MediaData): Int {
        val firstOrder = provider.getDisplayOrder(first.providerId) ?: Int.MAX_VALUE
        val secondOrder = provider.getDisplayOrder(second.providerId) ?: Int.MAX_VALUE
        return firstOrder.compareTo(secondOrder)
    }
}
