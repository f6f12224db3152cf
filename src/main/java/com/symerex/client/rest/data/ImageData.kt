package com.symerex.client.rest.data

/**
 * An image of the backend's image service: its id, its type or size, its name (e.g. "thumbnail",
 * "logo") and the formats it is served in.
 */
data class ImageData @JvmOverloads constructor(
    var id: String? = null,
    var type: String? = null,
    var name: String? = null,
    var formats: List<String> = emptyList()
)
