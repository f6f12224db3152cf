package app.details2

import android.content.Intent
import com.symerex.client.connect.core.CoreConstants
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.log.AppLogger
import com.symerex.client.util.StringUtils

/**
 * A utility class to hold the data that tells us whether to start playback immediately when
 * details are loaded or not.
 */
class PlaybackDetailsViewModel {
    var shouldStartPlaybackImmediately: Boolean = false

    /**
     * Once an intent has asked to close details when playback ends, this stays true for
     * subsequent intents.
     */
    var closeDetailsOnPlaybackEnded: Boolean = false
    private var contentToPlay: ContentData? = null
    var intentConsumed: Boolean = false

    fun setContentToPlay(content: ContentData?) {
        // Shared references are never kept as content to play; they clear it just as null does.
        if (content == null || "shared_ref".equals(content.refType, ignoreCase = true)) {
            contentToPlay = null
        } else {
            contentToPlay = content
        }
    }

    /** What the playback flow resolved to play on this page (set by PlaybackObserver), or null. */
    fun getContentToPlay(): ContentData? = contentToPlay

    fun handleIntent(intent: Intent?) {
        // A consumed intent blocks the extra. A missing intent or missing extra gives false.
        shouldStartPlaybackImmediately = !intentConsumed && intent?.getBooleanExtra("should_start_playback", false) == true
        closeDetailsOnPlaybackEnded = (closeDetailsOnPlaybackEnded
                || intent?.getBooleanExtra("close_details_on_playback_ended", false) == true)
        intent?.getIntExtra("media_last_seek_position", 0)
        // The reset comes after the check above, so consumption suppresses only this call's flag.
        // A null intent leaves the value unchanged.
        if (intent != null) {
            intentConsumed = false
        }

        val playbackRequest = intent?.data
        playbackRequest?.let {
            val path = StringUtils.orEmpty(it.pathSegments)

            // Check the presence of extra params
            if (StringUtils.isLocal(path) || path.size < 2) {
                return
            }
            // A link replayed from recents must not start playback again. Flags already set from
            // the extras above still stand.
            if ((intent!!.flags and Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) != 0) {
                AppLogger.instance.error(
                    CoreConstants.TAG,
                    "Launched from recents so not looking for playback options "
                )
                return
            }

            // Check if the deep link asks for playback
            val primaryAction = path[0]
            if ("play" != primaryAction) {
                return
            }
            // A play deep link starts playback even when the intent was already consumed.
            shouldStartPlaybackImmediately = true

            // A malformed seekPosition is only logged, and playback still starts.
            val seekPositionParam = it.getQueryParameter("seekPosition")
            if (seekPositionParam != null) {
                try {
                    seekPositionParam.toLong()
                } catch (e: NumberFormatException) {
                    AppLogger.instance.warn(CoreConstants.TAG, e.message)
                }
            }
        }
    }

    override fun toString(): String {
        return "PlaybackDetailsViewModel: shouldStartPlaybackImmediately?:" + shouldStartPlaybackImmediately +
                ", contentToPlay?:" + contentToPlay
    }
}
