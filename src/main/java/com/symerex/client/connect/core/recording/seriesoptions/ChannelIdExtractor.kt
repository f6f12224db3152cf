/*
 * RxJava mapping function that returns a channel's id and throws NullPointerException when the id
 * is null.
 */
package com.symerex.client.connect.core.recording.seriesoptions

import com.symerex.client.connect.core.epg.Channel

object ChannelIdExtractor : io.reactivex.rxjava3.functions.Function<Channel, Any> {
  override fun apply(channel: Channel): Any {
    return channel.id!!
  }
}
