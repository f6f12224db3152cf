package com.symerex.client.connect.core.epg

/**
 * The adapter of the guide's [EpgContentView]: its rows follow the channels the guide loaded.
 */
class ChannelAdapter(contentView: EpgContentView) : ChannelListAdapter(contentView)
