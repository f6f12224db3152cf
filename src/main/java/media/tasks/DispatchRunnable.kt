/*
 * Runs one job picked by kind, casting target and argument to what that job needs; kinds other
 * than 0, 3, 4 and 9 do nothing. Kind 0 shows subtitles and posts a VideoViewUpdater to the main
 * looper. Kind 3 steps a fling by one frame, kind 4 swaps in a blackout overlay, and kind 9 hands
 * a pending task and its argument to WorkerQueue.
 */
package media.tasks

import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.media3.ui.SubtitleView
import androidx.recyclerview.widget.RecyclerView
import app.binders.VideoViewUpdater
import app.player2.BasePlayer
import app.ui.util.TouchFlingHandler
import com.symerex.client.connect.core.log.AppLogger
import com.symerex.client.connect.core.log.event.media.BlackoutShownEvent
import com.symerex.client.connect.core.media.blackout.BlackoutOverlayView
import com.symerex.client.connect.core.media.constants.MediaSessionType
import com.symerex.client.mediaengine.VideoView
import com.symerex.client.workerqueue.WorkerQueue
import java.util.Arrays

class DispatchRunnable(
    val kind: Int,
    val target: Any?,
    val argument: Any?
) : Runnable {

    override fun run() {
        when (kind) {
            0 -> {
                val epgChannel = target as EpgChannel
                val videoView = epgChannel.videoView
                // With no video view, the subtitle view is left as it is and nothing is posted.
                if (videoView != null) {
                    (argument as SubtitleView).visibility = View.VISIBLE
                    Handler(Looper.getMainLooper()).post(VideoViewUpdater(videoView))
                }
            }
            3 -> {
                val fling = target as TouchFlingHandler.FlingRunnable
                val handler = argument as TouchFlingHandler
                val scroller = fling.scroller
                if (scroller.computeScrollOffset()) {
                    val x = scroller.currX
                    // deltaX is the travel since the last frame. For example, lastFlingX 100 and
                    // currX 130 give 30, and lastFlingX becomes 130.
                    val deltaX = x - fling.lastFlingX
                    fling.lastFlingX = x
                    val listener = handler.stateListener
                    // The fling goes on only while a listener exists, accepts the scroll and the
                    // scroller is not finished; any other case falls through to idle.
                    if (listener != null && listener.scrollBy(deltaX) && !scroller.isFinished) {
                        val outer = fling.outer
                        // Removing before posting leaves at most one pending copy of the callback
                        // on the view.
                        outer.view.removeCallbacks(fling.callback)
                        outer.view.postOnAnimation(fling.callback)
                        return
                    }
                }
                fling.outer.setScrollState(RecyclerView.SCROLL_STATE_IDLE)
            }
            4 -> {
                val player = target as BasePlayer
                // A null container or one that is not a VideoView leaves videoView null, so the
                // new overlay is stored and made visible but added to no view.
                val container = player.playerSource.view as ViewGroup?
                val videoView = if (container is VideoView) container else null
                val overlayView = player.blackoutOverlay
                // The old overlay is detached first, so it does not stay under the new one.
                if (overlayView != null && videoView != null) {
                    videoView.removeView(overlayView)
                }
                val newOverlay = argument as BlackoutOverlayView
                player.blackoutOverlay = newOverlay
                newOverlay.visibility = View.VISIBLE
                val sessionType = player.sessionType
                if (videoView != null) {
                    if (sessionType == MediaSessionType.PIP) {
                        videoView.surfaceView.visibility = View.INVISIBLE
                    }
                    videoView.addView(
                        newOverlay,
                        RelativeLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT
                        )
                    )
                }
                // Only a MAIN session with no ad playing marks the blackout as static and logs
                // BlackoutShownEvent.
                if (sessionType == MediaSessionType.MAIN && !player.adPlaying) {
                    AppLogger.getInstance().blackOutInfo.isStaticBlackOut = true
                    AppLogger.getInstance().logEvent(BlackoutShownEvent())
                }
            }
            9 -> {
                val workerTask = target as WorkerQueue.PendingTask
                WorkerQueue.WorkerTaskWithArg.execute(workerTask, argument)
            }
        }
    }
}
