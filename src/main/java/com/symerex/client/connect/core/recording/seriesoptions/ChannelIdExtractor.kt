package com.symerex.client.connect.core.recording.seriesoptions

import com.symerex.client.connect.core.epg.Channel

/**
 * Maps each Channel to its id, returned as Any.
 */
object ChannelIdExtractor : D9.o_2<Channel, Any> {
  override fun apply(channel: Channel): Any {
    return channel.id
  }
}
