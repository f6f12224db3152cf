package app.player2

import com.symerex.client.connect.core.log.AppLogger

/**
 * Posted after the engine accepted a seek from [from] to [target] (seconds): the seek is counted
 * in the playback statistics, as pauses are; seeks during an ad count nowhere.
 */
class SeekTask(val session: BasePlayer, val from: Long, val target: Long) : Runnable {
    override fun run() {
        if (!session.adPlaying) {
            AppLogger.getInstance().mediaStats.updateCount("seek")
            session.mediaStats.updateCount("seek")
            session.sessionStats.updateCount("seek")
        }
        AppLogger.getInstance().debug("g", "seek from {} to {}", from, target)
    }
}
