/*
 * Holds mutable display and accessibility label settings, all defaulting to empty strings or
 * false.
 */
package com.symerex.client.connect.core.media.config

data class MediaQualityLabelConfig(
    var biLabel: String = "",
    var shouldDisplay: Boolean = false,
    var displayTextKey: String = "",
    var accessibilityTextKey: String = ""
)
