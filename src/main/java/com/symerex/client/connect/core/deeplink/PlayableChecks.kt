package com.symerex.client.connect.core.deeplink

import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.epg.EpgUtils

/**
 * Whether the channel the content airs on can be played here (EpgUtils.isChannelPlayable of the
 * channel the channel provider knows by the content's channel id); false when it knows none.
 * (Here, not in ContentData, because the channel provider is the app's: the deep-link resolver asks it.)
 */
internal fun ContentData.isChannelPlayable(): Boolean =
    EpgUtils.isChannelPlayable(AppManager.dependencies.getChannelProvider().getChannel(getChannelId()))
