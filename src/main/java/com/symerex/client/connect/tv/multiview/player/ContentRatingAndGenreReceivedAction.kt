package com.symerex.client.connect.tv.multiview.player

import com.symerex.client.connect.core.epg.Channel

/**
 * Action to be performed when content rating and genre are received.
 *
 * @param controller The controller for handling playback.
 * @param channel The channel associated with the program data.
 */
class ContentRatingAndGenreReceivedAction(private val controller: MultiViewPlaybackController, private val channel: Channel) :
    () -> Unit {
    /**
     * The metadata hide is skipped when multiviewController is null, but the channel still plays
     * on the stored surface.
     */
    override fun invoke() {
        controller.multiviewController?.hideMetadata()
        controller.playChannel(controller.playbackSurface, channel)
    }
}
