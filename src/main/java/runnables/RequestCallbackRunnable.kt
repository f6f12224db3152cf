package runnables

import app.media.session3.PlaybackSession
import com.symerex.client.connect.core.log.AppLogger
import io.reactivex.rxjava3.functions.Action

/**
 * The done callback of a live playback started from EPG data alone (kind 2, the only kind created):
 * logs that the request's playback started, unless a newer request replaced it meanwhile.
 */
class RequestCallbackRunnable(val kind: Int, val session: PlaybackSession, val request: PlaybackSession.PlaybackRequest) : Action {
    override fun run() {
        if (request.isSameRequest(session.currentRequest)) {
            AppLogger.getInstance().info("MediaSession", "playback started from EPG data for ref id {}", request.id)
        }
    }
}
