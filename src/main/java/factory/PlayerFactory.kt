package factory

import android.content.Context
import android.util.Size
import app.media3.PlaybackParams
import app.player2.SourceCallback
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.log.AppLogger
import com.symerex.client.connect.core.media.constants.MediaSessionType
import com.symerex.client.mediaengine.MediaException
import com.symerex.client.mediaengine.PlayerType
import com.symerex.client.rest.MobiRestSettings

/**
 * Works out the stream a new player opens and hands it to the player's source callback: the media
 * URL that the app's URL builder fills from the media class's template for the params, signed with
 * the stream session's key ([sessionId], the URL's sst value), made absolute against the REST
 * server when it is a path. Without a URL the callback gets a MediaException.
 */
class PlayerFactory {

    fun createPlayer(
        sessionType: MediaSessionType,
        playerType: PlayerType?,
        params: PlaybackParams,
        sessionId: String,
        environment: MobiRestSettings,
        context: Context,
        callback: SourceCallback,
        videoSize: Size?
    ) {
        val built = try {
            AppManager.dependencies.getMediaUrlBuilder().buildUrl(context, params, sessionType, sessionId,
                playerType ?: params.playerType, false, videoSize ?: Size(0, 0))
        } catch (e: MediaException) {
            callback.onPlaybackError(e)
            return
        }
        val url = resolveUrl(built, environment)
        if (url == null) {
            callback.onPlaybackError(MediaException(ERROR_NO_URL, "no playback url for " + params.mediaId, "createPlayer"))
            return
        }
        AppLogger.getInstance().debug(
            TAG, "session {} ({}, {}) plays {} in {}", sessionId, sessionType, playerType, url, videoSize
        )
        callback.onPlayUrl(url)
    }

    companion object {
        private const val TAG = "PlayerFactory"

        /** MediaException code of a request with nothing to play. */
        const val ERROR_NO_URL = 404L

        /** A path ("/live/1.m3u8") goes to the REST server; a full URL stays; an empty one is null. */
        @JvmStatic
        fun resolveUrl(playbackUrl: String?, environment: MobiRestSettings): String? {
            if (playbackUrl.isNullOrEmpty()) return null
            if (!playbackUrl.startsWith("/")) return playbackUrl
            return environment.protocol + "://" + environment.host + ":" + environment.port + playbackUrl
        }
    }
}
