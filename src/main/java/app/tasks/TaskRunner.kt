package app.tasks

import ads.AdTagController
import app.ads.ima.ImaAdsController
import android.app.Activity
import android.app.job.JobParameters
import android.content.Context
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.support.v4.media.session.MediaSessionCompat
import android.util.Pair
import androidx.leanback.app.RowsSupportFragment
import androidx.leanback.widget.BaseGridView
import androidx.leanback.widget.VerticalGridView
import androidx.media3.exoplayer.B_2
import androidx.media3.exoplayer.D_2
import androidx.media3.exoplayer.ExoPlaybackException
import androidx.media3.exoplayer.G_2
import androidx.media3.exoplayer.U_2
import androidx.media3.exoplayer.V_2
import androidx.media3.exoplayer.W_2
import androidx.media3.exoplayer.Y
import androidx.media3.exoplayer.audio.AudioSink
import androidx.media3.exoplayer.source.ads.AdsMediaSource
import androidx.media3.exoplayer.source.h_2
import androidx.profileinstaller.ProfileInstallerInitializer
import androidx.recyclerview.widget.RecyclerView
import com.google.ads.interactivemedia.v3.api.player.AdMediaInfo
import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer
import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoSchedulerService
import com.symerex.client.connect.core.inline.SimpleInlineContainer
import com.symerex.client.connect.core.log.RetaEvent
import com.symerex.client.connect.core.media.MediaErrorUtils
import com.symerex.client.connect.core.ui.ToastHelper
import media.tasks.DispatchRunnable
import inlinecontent.InlineContainer
import app.cymevan.CymeVanModule
import java.util.Arrays
import java.util.Random
import mediacommon.FrameSize
import mediacommon.PlaybackTimeline
import mediasession.SessionConnection
import playerutil.PlayerChecks
import playerutil.PlayerLog
import profiles.DelayedProfileTask
import video.FrameMetadata
import video.VideoEventDispatcher
import video.VideoFrameRenderer

/**
 * Generic Runnable to be passed as an argument to a handler's post method. Executing this Runnable
 * calls a method of target object passing given arguments.
 */
class TaskRunner(val mode: Int, val holder: Any?, val transition: Any?) :
  Runnable {

    /**
     * Fixes mode 8, with frameCallback as holder and frameMetadata as transition. frameSize is not
     * kept.
     */
    constructor(
        frameCallback: VideoFrameRenderer.FrameCallback,
        frameMetadata: FrameMetadata,
        frameSize: FrameSize
    ) : this(8, frameCallback, frameMetadata)

    /**
     * The empty synchronized block takes and releases the message's lock before it is read.
     * b(true) runs in finally, so it runs even when r throws. An ExoPlaybackException is logged
     * and then rethrown unchecked.
     */
    private fun deliverMessage() {
        val message = transition as W_2
        holder as G_2
        try {
            synchronized(message) {}
            try {
                message.a.r(message.d, message.e)
            } finally {
                message.b(true)
            }
        } catch (e: ExoPlaybackException) {
            PlayerLog.error(
                "ExoPlayerImplInternal", "Unexpected error delivering message on external thread.", e
            )
            throw RuntimeException(e)
        }
    }

    override fun run() {
        when (mode) {
            // Unlike TaskDispatcher selector 0, this calls processEvent directly rather than
            // handleEvent.
            0 -> (holder as HeaderInterceptor).processEvent(transition as RetaEvent)
            1 -> {
                val activity = holder as Activity
                ToastHelper.show(
                    activity,
                    MediaErrorUtils.getPlaybackErrorMessage(activity, transition as Throwable),
                    ToastHelper.Duration.LONG
                )
            }
            2 -> {
                val audioDispatcher = holder as androidx.media3.exoplayer.audio.b_2
                val listener: D_2.b_2 = audioDispatcher.b
                val error = transition as AudioSink.a_2
                listener.`this$0`.r.l(error)
            }
            3 -> {
                val error = transition as AudioSink.a_2
                val eventDispatcher =
                    (holder as androidx.media3.exoplayer.audio.d_2.b_2).`this$0`.O0
                val handler: Handler? = eventDispatcher.a
                // Reposts the error to the dispatcher's handler as DispatchRunnable mode 1. With
                // no handler, the error is dropped.
                handler?.post(DispatchRunnable(1, eventDispatcher, error))
            }
            4 -> {
                holder as ProfileInstallerInitializer
                // API 28 and above get the handler from b_2.a on the main looper. Older versions
                // use a plain main-looper Handler.
                val handler = if (Build.VERSION.SDK_INT >= 28)
                    ProfileInstallerInitializer.b_2.a(Looper.getMainLooper())
                else
                    Handler(Looper.getMainLooper())
                // Math.max(1000, 1) is 1000, so delay is 0 to 999. The task runs 5000 to 5999 ms
                // later.
                val delay = Random().nextInt(Math.max(1000, 1))
                handler.postDelayed(
                    DelayedProfileTask(transition as Context, 0),
                    (delay + 5000).toLong()
                )
            }
            5 -> {
                val source = (holder as AdsMediaSource.b_2).`this$0`
                val adsController: ImaAdsController = source.m
                val periodId = transition as h_2.b_2
                // Needs a loader registered for this source and a non-null adsManager, or !!
                // throws. Without a player, nothing happens.
                if (adsController.player != null) {
                    val loader: AdTagController = adsController.loadersBySource.get(source)!!
                    val adPosition = AdTagController.AdPosition(periodId.b, periodId.c)
                    loader.adsManager!!
                    val info = loader.adInfoByMediaInfo.inverse().get(adPosition) as AdMediaInfo?
                    if (info != null) {
                        // Every callback gets onLoaded for a matched ad. The warning is logged
                        // only when no AdMediaInfo matches the position.
                        var i = 0
                        while (i < loader.adCallbacks.size) {
                            (loader.adCallbacks.get(i) as VideoAdPlayer.VideoAdPlayerCallback).onLoaded(info)
                            i++
                        }
                        return
                    }
                    PlayerLog.warn("AdTagLoader", "Unexpected prepared ad $adPosition")
                }
            }
            6 -> {
                val connection = holder as SessionConnection
                val callback = transition as SessionConnection.SessionCallback
                val token: MediaSessionCompat.Token? = callback.token
                // A null token clears any existing controller.
                connection.controller = if (token != null)
                    (connection.factory as SessionConnection.ControllerFactory).create(token, true)
                else
                    null
            }
            7 -> {
                val cymeVan = holder as CymeVanModule
                val container: InlineContainer? = transition as SimpleInlineContainer?
                if (container != null) {
                    val fragment: androidx.leanback.app.RowsSupportFragment? = cymeVan.fallbackCallback.get() as RowsSupportFragment?
                    val mainGridView: VerticalGridView? = fragment?.c
                    if (mainGridView != null) {
                        val viewHolder: RecyclerView.y_2? = mainGridView.P(container.view)
                        // This reverses TaskDispatcher selector 6. Focus scroll becomes aligned,
                        // and alignment returns to no-edge only if enabled was set.
                        mainGridView.setFocusScrollStrategy(BaseGridView.FOCUS_SCROLL_ALIGNED)
                        if (viewHolder != null && cymeVan.enabled) {
                            cymeVan.enabled = false
                            mainGridView.windowAlignment = BaseGridView.WINDOW_ALIGN_NO_EDGE
                        }
                        // The grid view is read again from fallbackCallback, so scrolling is
                        // re-enabled on whichever grid view it returns now.
                        val currentFragment: androidx.leanback.app.RowsSupportFragment? =
                            cymeVan.fallbackCallback.get() as RowsSupportFragment?
                        val currentGridView: BaseGridView? = currentFragment?.c
                        currentGridView?.setScrollEnabled(true)
                    }
                    val callback = cymeVan.callback
                    if (callback != null) {
                        cymeVan.contentId = null
                        callback.attachView(container)
                    }
                }
            }
            8 -> {
                // only checks the argument types
                holder as VideoFrameRenderer.FrameCallback
                transition as FrameMetadata
            }
            9 -> {
                val dispatcher = holder as VideoEventDispatcher
                val counters = transition as androidx.media3.exoplayer.f_2
                // An empty synchronized block, as in deliverMessage: the counters' lock is taken
                // and released before they are passed on.
                synchronized(counters) {}
                val listener: D_2.b_2 = dispatcher.listener
                listener.`this$0`.r.m0(counters)
            }
            10 ->
                (holder as JobInfoSchedulerService).jobFinished(transition as JobParameters, false)
            11 -> {
                val listener = holder as B_2
                val update = transition as G_2.d_2
                val player: D_2 = listener.a
                player.H -= update.c
                val pendingOperationAcks = player.H
                if (update.d) {
                    player.I = update.e
                    player.J = true
                }
                if (pendingOperationAcks == 0) {
                    val timeline: PlaybackTimeline = update.b.a
                    // Going from a non-empty timeline to an empty one resets j0 to -1 and k0 to 0.
                    if (!player.i0.a.isEmpty() && timeline.isEmpty()) {
                        player.j0 = -1
                        player.k0 = 0L
                    }
                    if (!timeline.isEmpty()) {
                        val timelines = Arrays.asList(*(timeline as Y).i)
                        // Requires one entry in i per element of player.o. Entries are assigned by
                        // matching index.
                        PlayerChecks.checkState(timelines.size == player.o.size)
                        for (index in timelines.indices) {
                            (player.o.get(index) as D_2.d_2).b = timelines[index]
                        }
                    }
                    var positionChanged = true
                    val positionUs: Long
                    // positionUs is TIME_UNSET unless J is set and the period or position differs
                    // from i0.
                    if (player.J) {
                        if (update.b.b == player.i0.b && update.b.d == player.i0.s) {
                            positionChanged = false
                        }
                        if (positionChanged) {
                            if (!timeline.isEmpty() && !update.b.b.b()) {
                                val playbackInfo: V_2 = update.b
                                val periodId: h_2.b_2 = playbackInfo.b
                                val requestedPositionUs = playbackInfo.d
                                val periodUid = periodId.a
                                val period: PlaybackTimeline.Period = player.n
                                timeline.getPeriodByUid(periodUid, period)
                                // Example: a requested 2_000_000 µs in a period whose
                                // positionInWindowUs is 500_000 gives 2_500_000.
                                positionUs = requestedPositionUs + period.positionInWindowUs
                            } else {
                                positionUs = update.b.d
                            }
                        } else {
                            positionUs = TIME_UNSET
                        }
                    } else {
                        positionUs = TIME_UNSET
                        positionChanged = false
                    }
                    // Cleared before z0, so the next batch of updates starts with J unset.
                    player.J = false
                    player.z0(update.b, 1, positionChanged, player.I, positionUs, -1, false)
                }
            }
            12 -> deliverMessage()
            13 -> {
                val drmManager = (holder as U_2.a_2).`this$0`.h
                val pair = transition as Pair<*, *>
                // The pair must hold an Int first and an h_2.b_2 second, or the casts throw.
                drmManager.B(pair.first as Int, pair.second as h_2.b_2)
            }
            else -> {
                // Reached for any mode other than 0 to 13. chunk.m is used as the key into e.
                val loaderCallback = holder as androidx.media3.exoplayer.hls.m_2
                val chunk = transition as androidx.media3.exoplayer.hls.i_2
                loaderCallback.d.`this$0`.c.e.get(chunk.m).c(true)
            }
        }
    }

    companion object {
        // marks a position that is not set
        private const val TIME_UNSET = -9223372036854775807L
    }
}
