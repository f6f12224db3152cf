package com.symerex.client.connect.core.media.data

/**
 * The seek-preview thumbnail quality id per media type, from the client config's
 * "seek_thumbnail_quality" object ({QUALITY} in the thumbnail URL templates).
 */
data class SeekThumbnailQualityConfiguration(
    val live: String,
    val vod: String,
    val recording: String
)
