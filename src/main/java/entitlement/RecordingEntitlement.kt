package entitlement

import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.datasources.ContentData

/**
 * Whether the user's subscription lets them record a content: an airing is entitled when its
 * channel is in the user's channel lineup (the guide knows the channel). Content with no channel
 * (a series as a whole, a recording already made) is entitled.
 */
object RecordingEntitlement {
    @JvmStatic
    fun isEntitled(contentData: ContentData): Boolean {
        val channelId = contentData.channelId
        if (channelId.isNullOrEmpty()) {
            return true
        }
        return AppManager.dependencies.getEpgChannelManager().getChannel(channelId) != null
    }
}
