package app.media.session3

import android.util.TimingLogger
import com.symerex.client.connect.core.media.session.State
import io.reactivex.rxjava3.functions.Action

/**
 * Runs when a session's old playback has stopped for a restart: the session leaves
 * RESTARTING_PLAYBACK and starts the current request again with the same DAI options and done
 * callback. A session released meanwhile is not restarted.
 */
class PlaybackErrorCallback(
    val session: PlaybackSession,
    val logger: TimingLogger?,
    val forceDaiFallback: Boolean,
    val sameProgramUpdated: Boolean,
    val callback: Action
) : Action {
    override fun run() {
        if (session.released) return
        session.stateMachine.setState(State.STOPPED, false)
        session.startPlayback(logger, forceDaiFallback, sameProgramUpdated, callback)
    }
}
