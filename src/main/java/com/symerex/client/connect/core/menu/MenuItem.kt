/*
 * Minimal menu entry pairing an id with its display element.
 */
package com.symerex.client.connect.core.menu

/**
 * display_element keeps its snake_case name, so Gson needs no annotation.
 */
data class MenuItem(
    val id: String = "",
    val display_element: String = ""
)
