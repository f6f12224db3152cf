package app.series

import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.util.ClientUtils

/**
 * Whether an upcoming episode is held back from the season's list (DeferredEpisodeSupplier case 0,
 * its only user): its channel is blacked out where the device is.
 */
object EpisodeRestrictions {

    @JvmStatic
    fun isRestricted(data: ContentData): Boolean =
            ClientUtils.isChannelBlackedOut(AppManager.dependencies.getEpgRepository().getChannel(data.getChannelId()))
}
