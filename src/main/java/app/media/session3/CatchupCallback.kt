package app.media.session3

import android.util.TimingLogger
import app.playback.PlaybackSessionModel
import com.symerex.client.connect.core.log.AppLogger
import io.reactivex.rxjava3.functions.Action

/**
 * Runs when the delayed catch-up update of a live program change is due: if the session still
 * plays the same session model for the same request, that request's session model is fetched
 * again (now with the program's catch-up recording) and [onUpdated] runs once it is stored.
 */
class CatchupCallback(
    val session: PlaybackSession,
    val sessionModel: PlaybackSessionModel?,
    val request: PlaybackSession.PlaybackRequest?,
    val timingLogger: TimingLogger?,
    val onUpdated: Action
) : Action {
    override fun run() {
        session.completionObserver = null
        if (session.released || request == null || !request.isSameRequest(session.currentRequest) || !session.isSameSession(sessionModel)) {
            AppLogger.getInstance().debug("MediaSession", "catchup update dropped: the session moved on")
            return
        }
        timingLogger?.addSplit("catchup update")
        session.fetchSession(session.appContext, request, true, onUpdated)
    }
}
