package playbackdata

import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.media.constants.MediaConstants

/**
 * What the phone player plays: the content it was asked to play, the program that content stands
 * for (the airing program of a channel), the next episode when there is one, and the media type.
 * unlockedContentId holds the id of content the user unlocked with the parental PIN for this
 * playback; it is empty while nothing is unlocked.
 */
class PlaybackData(
    @JvmField val content: ContentData?,
    @JvmField val programContent: ContentData?,
    @JvmField val nextEpisode: ContentData?,
    @JvmField val mediaType: MediaConstants.MEDIA_TYPE?,
) {
    @JvmField
    var unlockedContentId: String = ""
}
