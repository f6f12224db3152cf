package com.symerex.client.connect.core.epg

import io.reactivex.rxjava3.functions.Consumer

/**
 * Takes the channels of all regions, merged once every region's load ended: stores them in the
 * manager (maps, sorted and visible lists), publishes them, and ends the load's replay subject so
 * the Single waiting on it gets the list. [role] 1 (the channel load) is the only one in the tree.
 */
class ChannelSnapshotConsumer(private val manager: EpgChannelManager, @Suppress("UNUSED_PARAMETER") role: Int) : Consumer<List<Channel>> {
    override fun accept(channels: List<Channel>) {
        manager.setChannels(channels)
        manager.channelsPublisher.onNext(channels)
        manager.channelsSubject.onNext(channels)
        manager.channelsSubject.onComplete()
    }
}
