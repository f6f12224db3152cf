package com.symerex.client.connect.tv.hpt.ui

import com.symerex.client.rest.data.Advertisement

/**
 * The UI state of one HPT ad tile with its call-to-action button: the [advertisement] it shows,
 * its place in the carousel ([tilePosition], [adIndex] in the loaded batch), whether its hero and
 * title images were prefetched, whether its click was reported, and its loading/error state.
 */
class CtaUiModel(
    val advertisement: Advertisement,
    var tilePosition: Int,
    private val heroImageUrl: String?
) {
    var adIndex = -1
    var heroImageLoaded = false
    var titleImageLoaded = false
    var isTitleAvailable = false
    var clickTracked = false
    var loading = false
    var error = false

    /** A tile is shown only when its hero image could be loaded. */
    val isValid: Boolean
        get() = heroImageLoaded

    fun imageUrl(): String? = heroImageUrl
}
