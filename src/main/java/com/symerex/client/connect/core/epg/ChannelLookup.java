package com.symerex.client.connect.core.epg;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.datasources.ContentData;

/**
 * The guide's channel of an item (see ContentChannels.kt): the channel itself for a channel item,
 * else the channel its program or recording airs on.
 */
public final class ChannelLookup {
    private ChannelLookup() {
    }

    /** Null for a null item, an item on no channel, or a channel the guide does not know. */
    public static Channel channelOf(ContentData content) {
        if (content == null) {
            return null;
        }
        String channelId = content.getChannelId();
        if (channelId == null || channelId.isEmpty()) {
            return null;
        }
        return AppManager.dependencies.getEpgRepository().getChannel(channelId);
    }
}
