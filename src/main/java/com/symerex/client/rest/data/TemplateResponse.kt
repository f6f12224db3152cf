package com.symerex.client.rest.data

/**
 * A URL template of the backend (e.g. for thumbnails); null when the backend has none of the type.
 */
data class TemplateResponse(
    var template: String? = null
)
