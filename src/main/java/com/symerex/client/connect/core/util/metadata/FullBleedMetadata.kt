/*
 * Pairs a Type with three text fields and accessibility text, each defaulting to an empty string.
 */
package com.symerex.client.connect.core.util.metadata

data class FullBleedMetadata(
    val type: Type,
    val primary: String = "",
    val secondary: String = "",
    val tertiary: String = "",
    val accessibilityText: String = ""
) {
    enum class Type { SERIES, NETWORK, MOVIE, EPISODE }
}
