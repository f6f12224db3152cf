package com.symerex.client.connect.tv.multiview.viewmodel

import androidx.lifecycle.MutableLiveData
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.epg.Channel

/**
 * One multiview tile: its channel and the program on it now, which the tile's player posts when it
 * has looked it up (and clears when the program ends, before the next lookup).
 */
class ChannelViewModel(val channel: Channel) {

    val program = MutableLiveData<ContentData?>()

    /** Forgets the program until the next one is posted. */
    fun clear() {
        program.postValue(null)
    }

    /** Same as [clear]. */
    fun reset() = clear()

    override fun toString(): String = "ChannelViewModel(channel=${channel.id} ${channel.name})"
}
