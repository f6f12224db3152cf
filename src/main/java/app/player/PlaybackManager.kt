package app.player

import com.symerex.client.connect.core.media.MediaPlaybackHelper

/**
 * The app's playback rules as the TV details rows reach them before they offer a play button
 * (app.tv.details.ContentRowPresenter and SeriesDetailsPresenter are its only users): they are
 * [MediaPlaybackHelper]'s, which picks its filters by the profile's in-home state.
 */
class PlaybackManager {

    companion object {
        /** The helper that decides what may play now. */
        @JvmStatic
        fun prepare(): MediaPlaybackHelper = MediaPlaybackHelper
    }
}
