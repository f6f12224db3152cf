package com.symerex.client.connect.core.media.params

/**
 * How inline (preview) players start (client config "inlineplayer_config"): the video decoder
 * they use, by name, and whether they leave the secure video path off.
 */
data class InlinePlayerInitConfig(
    val softwareVideoDecoder: String?,
    val disableSecureVideoPath: Boolean
)
