package com.symerex.client.connect.tv.playback

import app.screens.PlaybackBaseFragment
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.tv.BrowseController
import com.symerex.client.connect.tv.TvControllerFragment
import navigation.ContentNavigator

/**
 * Moves the TV shell between its player and the screens over it, as deep links ask: the bare
 * player, a channel to tune to, the guide over the player.
 */
class PlaybackNavigator(private val browse: BrowseController, private val controller: TvControllerFragment) {

    /** Closes the menu and every screen above the root one, so the player shows. */
    fun showPlayer() {
        browse.hideMenu(true)
        browse.closeOverlays()
    }

    /** Tunes the player to [channel] (a live channel item), as the user's choice. */
    fun tune(channel: ContentData) {
        ContentNavigator.navigate(channel, browse, controller, true)
    }

    /** Opens the live guide over the player; with [addToBackStack] back returns to the player. */
    fun showMiniGuide(addToBackStack: Boolean) {
        browse.showFragment(PlaybackBaseFragment.createForCategory("live"), addToBackStack)
    }
}
