package com.symerex.client.connect.core.util.thumbnail

/**
 * One thumbnail size of the client config's "thumbnail_request_sizes", in pixels.
 */
data class Size(
    val width: Float,
    val height: Float
)
