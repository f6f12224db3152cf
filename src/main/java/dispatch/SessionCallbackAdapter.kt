package dispatch

import app.media.session3.PlaybackSession
import com.symerex.client.connect.core.log.AppLogger
import io.reactivex.rxjava3.functions.Consumer

/**
 * Logs why fetching the session model of a playback request failed (kind 10, the only kind
 * created); the session's error handler reports the error itself.
 */
class SessionCallbackAdapter(val request: PlaybackSession.PlaybackRequest, val kind: Int) : Consumer<Throwable> {
    override fun accept(error: Throwable) {
        AppLogger.getInstance().error("MediaSession", "fetching the session for {} id {} failed: {}",
                request.mediaType, request.id, error.message)
    }
}
