package com.symerex.client.connect.tv.multiview.viewmodel

import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.epg.Channel
import com.symerex.client.connect.core.media.MediaPlaybackHelper
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.functions.Function

/**
 * Turns the recently watched channel ids into the tiles' channels: the lineup's channels with
 * those ids that can be played, in the same order (most recently watched first, so the channel
 * that was playing when the screen opened gets the first tile), each once, at most
 * [MultiViewViewModel.MAX_CHANNELS].
 */
class ChannelLoader(private val model: MultiViewViewModel) : Function<List<String>, Single<List<ChannelViewModel>>> {

    override fun apply(channelIds: List<String>): Single<List<ChannelViewModel>> = Single.fromCallable {
        val repository = AppManager.dependencies.getEpgRepository()
        val channels = ArrayList<Channel>()
        for (id in channelIds) {
            val channel = repository.getChannel(id)
            if (channel != null && MediaPlaybackHelper.isChannelPlayable(channel) && channels.none { it.id == channel.id }) {
                channels.add(channel)
            }
        }
        MultiViewViewModel.log("Loaded ${channels.size} recently watched channels: ${channels.map { it.name }}" +
            " (playing: ${model.currentChannelName})")
        channels.take(MultiViewViewModel.MAX_CHANNELS).map { ChannelViewModel(it) }
    }
}
