package com.symerex.client.connect.tv

import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.datasources.ContentDataMapper
import com.symerex.client.connect.core.epg.fromChannel
import navigation.ContentNavigator

/**
 * Tunes the TV player to a channel of the guide, through the screen stack [contentSource] and the TV shell
 * [controller] that playback starts from. alert.ActionDispatcher kind 6 hands it the program found for a channel:
 * the program already shown restarts on its channel, any other tunes to the channel.
 */
class ChannelTuner(val contentSource: BrowseController, val controller: TvControllerFragment) {

    /** Tunes to the guide's channel [channelId], as the user's choice; nothing happens when the guide has no such channel. */
    fun tuneToChannel(channelId: String?) {
        val channel = AppManager.dependencies.getEpgRepository().getChannel(channelId) ?: return
        ContentNavigator.navigate(ContentDataMapper.fromChannel(channel), contentSource, controller, true)
    }
}
