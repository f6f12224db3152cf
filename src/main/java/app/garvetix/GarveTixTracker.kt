package app.garvetix

import com.symerex.client.connect.core.log.AppLogger
import com.symerex.client.connect.core.log.event.payload.GarveTixData
import com.symerex.client.connect.core.log.event.payload.GarveTixInfo
import com.symerex.client.util.TimeUtils

/**
 * Collects pause, rewind and fast-forward entries for the trick-play log.
 *
 * Each setter only overwrites a value that is still unset, unless it is given 0.
 * Playback positions are divided by 1000 when positive.
 */
class GarveTixTracker {

    /**
     * Zero means unset. Setters treat any value of 0 or less as unset and take the next value.
     */
    var baseOffset = 0L
    private var pauseStart = 0L
    private var playbackPosition = 0L
    private var seekStart = 0L
    private var seekFrom = 0L
    private var seekTo = 0L

    /**
     * Adds a pause entry at the current playback position. When [isPause] is set,
     * the pause duration is measured up to now; otherwise it is reported as "0".
     */
    fun recordPause(isPause: Boolean) {
        AppLogger.getInstance().garveTixInfo.addGarveTixInfo(
            GarveTixData().apply {
                garveTixAction = TRICK_PLAY_ACTION_PAUSE
                // pauseStart is stored unscaled and subtracted from TimeUtils.currentTime(), so it
                // must come from that clock.
                timeOfEvent = pauseStart.toString()
                actionStartPlaybackPos = (playbackPosition + baseOffset).toString()
                actionEndPlaybackPos = actionStartPlaybackPos
                // With pauseStart 1000 and now 4000 this reports "3000". A zero or negative
                // difference reports "0".
                pauseDuration = if (isPause) (TimeUtils.currentTime() - pauseStart)
                    .takeIf { it > 0L }
                    ?.toString() ?: "0" else "0"
            },
        )
    }

    /**
     * Adds a rewind or fast-forward entry from [seekFrom] to [seekTo].
     * Nothing is added when the seek did not move the position.
     */
    fun recordSeek() {
        AppLogger.getInstance().garveTixInfo.addGarveTixInfo(
            GarveTixData().apply {
                // The return inside the inline apply leaves recordSeek itself, so equal positions
                // add no entry.
                when {
                    seekFrom > seekTo -> garveTixAction = TRICK_PLAY_ACTION_REWIND
                    seekFrom < seekTo -> garveTixAction = TRICK_PLAY_ACTION_FFWRD
                    else -> return
                }
                timeOfEvent = seekStart.toString()
                // seekFrom and seekTo were divided by 1000 when set, while baseOffset is added
                // unscaled.
                actionStartPlaybackPos = (seekFrom + baseOffset).toString()
                actionEndPlaybackPos = (seekTo + baseOffset).toString()
                pauseDuration = "0"
            },
        )
    }

    /**
     * Clears every stored position and timestamp.
     */
    fun reset() {
        baseOffset = 0L
        pauseStart = 0L
        playbackPosition = 0L
        seekStart = 0L
        seekFrom = 0L
        seekTo = 0L
    }

    fun setPlaybackPosition(position: Long) {
        var arg = position
        // Only the first positive value sticks, and passing 0 clears it. 90000 stores 90, and a
        // later 120000 is ignored.
        val same: Boolean = (playbackPosition <= 0 || arg == 0L)
        if (same) {
            if (arg > 0) arg /= 1000
            playbackPosition = arg
        }
    }

    fun setPauseStart(pause_position: Long) {
        var arg = pause_position
        if (pauseStart <= 0 || arg == 0L) pauseStart = arg
    }

    fun setSeekTo(seek_to: Long) {
        var arg = seek_to
        if (seekTo <= 0 || arg == 0L) {
            if (arg > 0) arg /= 1000
            seekTo = arg
        }
    }

    fun setSeekFrom(seek_from: Long) {
        var arg = seek_from
        if (seekFrom <= 0 || arg == 0L) {
            if (arg > 0) arg /= 1000
            seekFrom = arg
        }
    }

    fun setSeekStart(seek_position: Long) {
        var arg = seek_position
        if (seekStart <= 0 || arg == 0L) seekStart = arg
    }

    private companion object {
        // Values reported as `garveTixAction`.
        const val TRICK_PLAY_ACTION_REWIND = "RW"
        const val TRICK_PLAY_ACTION_FFWRD = "FF"
        const val TRICK_PLAY_ACTION_PAUSE = "P"
    }
}
