package com.symerex.client.connect.tv.settings.parental

import com.symerex.client.connect.core.parental.ParentalControls
import com.symerex.client.connect.tv.BrowseController

/**
 * The TV parental-control block over the player: a PIN challenge for blocked content, shown as an
 * overlay of the browse screen. Its callback hears the PIN result and the keys pressed on it.
 */
object TVParentalControlOverlay {

    /** The way a channel change goes, from the channel up and down keys. */
    enum class ChannelChangeDirection {
        DIRECTION_UP,
        DIRECTION_DOWN
    }

    /**
     * Shows the PIN challenge for content rated [contentRating]; [pinRequired] shows the PIN entry
     * at once.
     */
    @JvmStatic
    fun show(
        contentRating: String?,
        navigator: BrowseController,
        callback: ParentalControls.ParentalCallback,
        pinRequired: Boolean
    ) {
        val fragment = PinChallengeFragment()
        fragment.contentRating = contentRating
        fragment.pinController = callback
        fragment.pinRequired = pinRequired
        navigator.showOverlay(fragment)
    }
}
