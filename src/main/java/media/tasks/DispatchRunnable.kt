package media.tasks

import A0.N_2
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.media3.exoplayer.audio.AudioSink
import androidx.media3.exoplayer.source.ads.AdsMediaSource
import androidx.media3.exoplayer.source.k_2
import androidx.media3.ui.SubtitleView
import app.binders.VideoViewUpdater
import app.player2.BasePlayer
import app.ui.util.TouchFlingHandler
import a1.C_2
import Y0.c_2
import Y0.o_2
import Y0.p_2
import com.symerex.client.connect.core.log.AppLogger
import com.symerex.client.connect.core.log.event.media.BlackoutShownEvent
import com.symerex.client.connect.core.media.blackout.BlackoutOverlayView
import com.symerex.client.connect.core.media.constants.MediaSessionType
import com.symerex.client.mediaengine.VideoView
import com.symerex.client.workerqueue.WorkerQueue
import java.util.Arrays

/**
 * One Runnable serves several tasks chosen by kind. The target and argument are cast per kind, so
 * a mismatched pair throws ClassCastException when run.
 */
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
                // The subtitle view is shown only when the channel has a video view. The updater
                // is posted to the main looper so it runs on the UI thread whichever thread runs
                // this.
                if (videoView != null) {
                    (argument as SubtitleView).visibility = 0
                    Handler(Looper.getMainLooper()).post(VideoViewUpdater(videoView))
                }
            }
            1 -> {
                val listener = target as androidx.media3.exoplayer.audio.b_2
                val inner = listener.b
                N_2.a_5
                inner.`this$0`.r.L(argument as AudioSink.a_2)
            }
            2 -> {
                val listener = target as androidx.media3.exoplayer.audio.b_2
                val inner = listener.b
                N_2.a_5
                inner.`this$0`.r.D(argument as String)
            }
            3 -> {
                val fling = target as TouchFlingHandler.FlingRunnable
                val handler = argument as TouchFlingHandler
                val scroller = fling.scroller
                // computeScrollOffset returns false once the fling is done, which falls through to
                // the state reset.
                if (scroller.computeScrollOffset()) {
                    val x = scroller.currX
                    // Only the movement since the last frame is passed on. For example, lastFlingX
                    // 100 and currX 130 give scrollBy(30).
                    val deltaX = x - fling.lastFlingX
                    fling.lastFlingX = x
                    val listener = handler.stateListener
                    if (listener != null && listener.scrollBy(deltaX) && !scroller.isFinished) {
                        val outer = fling.outer
                        // Removing before posting keeps at most one pending frame callback queued.
                        outer.view.removeCallbacks(fling.callback)
                        outer.view.postOnAnimation(fling.callback)
                        return
                    }
                }
                // Reached when the scroller stopped, there is no listener, the listener declined
                // the scroll, or the scroller finished.
                fling.outer.setScrollState(0)
            }
            4 -> {
                val player = target as BasePlayer
                // The overlay is attached only when the container is a VideoView. Otherwise it is
                // stored and made visible but never added.
                val container = player.playerSource.container as ViewGroup?
                val videoView = if (container is VideoView) container else null
                val overlayView = player.blackoutOverlay
                // The previous overlay is removed first so repeated blackouts do not stack
                // overlays.
                if (overlayView != null && videoView != null) {
                    videoView.removeView(overlayView)
                }
                val newOverlay = argument as BlackoutOverlayView
                player.blackoutOverlay = newOverlay
                newOverlay.visibility = 0
                val sessionType = player.sessionType
                if (videoView != null) {
                    if (sessionType == MediaSessionType.PIP) {
                        // In PIP the surface is made invisible (value 4) and keeps its layout
                        // space.
                        videoView.surfaceView.visibility = 4
                    }
                    videoView.addView(
                        newOverlay,
                        RelativeLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT
                        )
                    )
                }
                // The blackout is recorded and logged only for the main session and only when no
                // ad is playing.
                if (sessionType == MediaSessionType.MAIN && !player.adPlaying) {
                    AppLogger.getInstance().sessionState.setStaticBlackOut(true)
                    AppLogger.getInstance().logEvent(BlackoutShownEvent())
                }
            }
            5 -> {
                val source = target as k_2
                val wrappedTimeline = source.A
                val timeline = argument as C_2
                source.I = if (wrappedTimeline == null) timeline else C_2.b_2(-9223372036854775807L)
                val duration = timeline.k()
                source.J = duration
                // K is true only when P is false and the duration equals -9223372036854775807
                // (Long.MIN_VALUE + 1). L follows K: 7 if true, else 1.
                source.K = !source.P && duration == -9223372036854775807L
                source.L = if (source.K) 7 else 1
                // When E is set, p.w receives the new values; otherwise z() runs instead.
                if (source.E) {
                    source.p.w(timeline.e(), source.K, source.J)
                } else {
                    source.z()
                }
            }
            6 -> {
                val holder = target as AdsMediaSource.c_2
                val playback = argument as x0.b_2
                // Ignored once holder.b is set.
                if (!holder.b) {
                    val source = holder.`this$0`
                    val current = source.u
                    // The first playback sizes v by playback.b. Arrays.fill makes every slot share
                    // one zero-length array.
                    if (current == null) {
                        source.v = arrayOfNulls<Array<AdsMediaSource.a_2>>(playback.b)
                        Arrays.fill(source.v, arrayOfNulls<AdsMediaSource.a_2>(0))
                    } else {
                        A0.a_2.e(playback.b == current.b)
                    }
                    source.u = playback
                    source.A()
                    source.B()
                }
            }
            7 -> {
                // The target is only cast; the call goes to the argument.
                target as c_2.g_2
                (argument as p_2).b()
            }
            8 -> {
                val listener = target as o_2
                val inner = listener.b
                N_2.a_5
                inner.`this$0`.r.e(argument as String)
            }
            9 -> {
                val workerTask = target as WorkerQueue.PendingTask
                WorkerQueue.WorkerTaskWithArg.execute(workerTask, argument)
            }
            else -> {
                val animView = target as androidx.constraintlayout.motion.widget.c_2
                val keyCache = animView.p
                val views = argument as Array<View>
                // A key of -1 skips that tag. Key p is stamped with the current nanoTime, and key
                // q is cleared to null.
                if (keyCache != -1) {
                    for (v in views) {
                        v.setTag(animView.p, System.nanoTime())
                    }
                }
                val keyNodes = animView.q
                if (keyNodes != -1) {
                    for (v in views) {
                        v.setTag(animView.q, null)
                    }
                }
            }
        }
    }
}
