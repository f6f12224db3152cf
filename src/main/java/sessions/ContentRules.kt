package sessions

import app.content.ContentAvailability
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.epg.Channel
import com.symerex.client.connect.core.media.MediaPlaybackHelper
import com.symerex.client.connect.core.util.ClientUtils

/**
 * The rules that keep content from playing on the phone player beyond its entitlement: out of the
 * home, content that the playback filters find unplayable there is restricted.
 */
object ContentRules {
    @JvmStatic
    fun isRestricted(content: ContentData?): Boolean =
        content != null && ClientUtils.isUserOutOfHome() && !MediaPlaybackHelper.isContentPlayable(content)
}

/** The content needs an offer to be watched (it carries the offers that make it watchable). */
fun ContentData.isProtected(): Boolean = !offers.isNullOrEmpty()

/** The user holds one of the offers that make the content watchable. */
val ContentData.isAuthorized: Boolean
    get() = ContentAvailability.hasActiveOffer(offers)

/** The guide channel the content airs on (by its channel id), or null when the guide has none. */
val ContentData.channel: Channel?
    get() = channelId?.let { AppManager.dependencies.getEpgRepository().getChannel(it) }
