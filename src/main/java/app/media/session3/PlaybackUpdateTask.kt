package app.media.session3

import android.content.Context
import android.support.v4.media.session.MediaControllerCompat
import android.util.TimingLogger
import com.symerex.client.rest.data.ProgramData

/**
 * The periodic live update of a playback session. app.stats.DispatchRunnable (kind 6) runs it on
 * each tick and, once the program has passed its end, refreshes the session and hands the task to
 * app.harmonic.DeferredAction (kind 1), which tells the listener when the program changed and
 * schedules the catch-up refresh. The program the refresh was started for and the pending flag
 * are kept here between those two steps.
 */
class PlaybackUpdateTask(
    val playbackSession: PlaybackSession,
    val mediaController: MediaControllerCompat,
    /** The context the session refresh runs with. */
    val content: Context,
    val playbackListener: PlaybackSession.SessionCallback,
    /** Whether a live start-up found paused is resumed (the session's auto-resume setting, set on each tick). */
    var isShouldResume: Boolean,
    val timingLogger: TimingLogger?
) {
    /** Set when a refresh was started for the program's end, so one tick starts only one. */
    var isTriggerUpdate = false

    /** The program the refresh was started for. */
    var nextProgram: ProgramData? = null
}
