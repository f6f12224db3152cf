/*
 * Models one blackout period on a timeline as primary media, alternate media or a slate image,
 * each with its time range. toBlackoutState maps each entry to the matching BlackoutState and
 * drops the range.
 */
package com.symerex.client.connect.core.media.blackout

import app.blackout.TimeRange

sealed class BlackoutEntry {
    abstract val timeRange: TimeRange

    data class Primary(val mediaId: String, override val timeRange: TimeRange) : BlackoutEntry()

    data class Alternate(
        val mediaId: String,
        override val timeRange: TimeRange,
    ) : BlackoutEntry()

    data class SlateImage(
        val imageUrl: String,
        override val timeRange: TimeRange,
    ) : BlackoutEntry()

    /**
     * The when is exhaustive over the sealed subtypes, so a new subtype does not compile until it
     * is mapped here.
     */
    fun toBlackoutState(): BlackoutState = when (this) {
        is Primary -> BlackoutState.Primary(mediaId = mediaId)
        is Alternate -> BlackoutState.Alternate(mediaId = mediaId)
        is SlateImage -> BlackoutState.SlateImage(imageUrl = imageUrl)
    }
}
