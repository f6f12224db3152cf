package app.media.session3

import android.util.TimingLogger
import com.symerex.client.connect.core.log.AppLogger
import io.reactivex.rxjava3.functions.Action

/**
 * The end of a session's playback start (kind 0, the only kind created): the start's timing log
 * gets its last split and is written out.
 */
class BatchLoadTask(val kind: Int, val session: PlaybackSession, val logger: TimingLogger?) : Action {
    override fun run() {
        AppLogger.getInstance().debug("MediaSession", "playback start sequence done for {}", session.currentRequest?.id)
        logger?.addSplit("playback started")
        logger?.dumpToLog()
    }
}
