/*
 * Describes one screen; carousels is nullable and has no default value.
 */
package com.symerex.client.rest.data

data class Screen(
    var name: String = "",
    var carousels: List<Carousel>?,
    var pageCursor: String = "",
    var queryId: String = ""
)
