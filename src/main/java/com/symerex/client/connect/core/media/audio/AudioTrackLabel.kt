/*
 * One language-label mapping entry, parsed from JSON by AudioTrackPresenter's LabelGenerator.
 */
package com.symerex.client.connect.core.media.audio

data class AudioTrackLabel(
    var codes: MutableList<String>,
    var order: Int,
    var display_name_key: String
)
