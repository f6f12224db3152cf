package com.symerex.client.connect.core.epg

/** A channel as the cards read it (name, media aspect ratio): the guide's [Channel]. */
typealias ChannelAssociatedData = Channel
