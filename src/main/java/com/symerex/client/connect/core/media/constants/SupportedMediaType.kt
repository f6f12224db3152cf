package com.symerex.client.connect.core.media.constants

/**
 * The media types the thumbnail templates are fetched for. The order counts: the ordinal picks the
 * preference key the template is stored under (0 live, 1 vod, 2 recording).
 */
enum class SupportedMediaType {
    LIVE,
    VOD,
    RECORDING
}
