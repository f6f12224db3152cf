/*
 * Carries out one of several actions when posted to a handler, with the action chosen by mode.
 * Each case casts holder and transition to its own types, so a mismatched pair throws
 * ClassCastException when run. Mode 7 undoes TaskDispatcher selector 6: it restores focus
 * scrolling, window alignment and grid scrolling, then clears contentId and reattaches the inline
 * container. Modes without a case do nothing.
 */
package app.tasks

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
import androidx.media3.exoplayer.ExoPlaybackException
import androidx.media3.exoplayer.audio.AudioSink
import androidx.media3.exoplayer.source.ads.AdsMediaSource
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
import app.cymevan.CymeVanModule
import java.util.Arrays
import java.util.Random
import app.seekpreview.SeekPreviewController

/**
 * Generic Runnable to be passed as an argument to a handler's post method. Executing this Runnable
 * calls a method of target object passing given arguments.
 */
class TaskRunner(val mode: Int, val holder: Any?, val transition: Any?) :
  Runnable {

    override fun run() {
        // There is no else branch, so modes other than 0, 1, 6, 7 and 10 are silently ignored.
        when (mode) {
            // Calls processEvent directly, bypassing handleEvent, which in RetaLogSubscriber has
            // the same effect.
            0 -> (holder as HeaderInterceptor).processEvent(transition as RetaEvent)
            1 -> {
                val activity = holder as Activity
                // The toast text is derived from the throwable in the activity's context and shown
                // for the long duration.
                ToastHelper.show(
                    activity,
                    MediaErrorUtils.getPlaybackErrorMessage(activity, transition as Throwable),
                    ToastHelper.Duration.LONG
                )
            }
            6 -> {
                val connection = holder as SeekPreviewController
                val callback = transition as SeekPreviewController.VisualSeekListener
                // The fragment must implement HolderFactory or the cast below throws, but only
                // when a token is present.
                val token: MediaSessionCompat.Token? = callback.token
                // A null token clears any existing holder.
                connection.holder = if (token != null)
                    (connection.fragment as SeekPreviewController.HolderFactory).createHolder(token, true)
                else
                    null
            }
            7 -> {
                val cymeVan = holder as CymeVanModule
                val container: SimpleInlineContainer? = transition as SimpleInlineContainer?
                if (container != null) {
                    val fragment: androidx.leanback.app.RowsSupportFragment? = cymeVan.fallbackCallback.get() as RowsSupportFragment?
                    val mainGridView: VerticalGridView? = fragment?.verticalGridView
                    if (mainGridView != null) {
                        val viewHolder: RecyclerView.ViewHolder? = mainGridView.findContainingViewHolder(container.view)
                        // Aligned focus scrolling is restored even when the container has no view
                        // holder in the grid.
                        mainGridView.setFocusScrollStrategy(BaseGridView.FOCUS_SCROLL_ALIGNED)
                        // Alignment is only reset when TaskDispatcher set enabled, meaning the
                        // grid was on NO_EDGE before, so this returns it to that state.
                        if (viewHolder != null && cymeVan.enabled) {
                            cymeVan.enabled = false
                            mainGridView.windowAlignment = BaseGridView.WINDOW_ALIGN_NO_EDGE
                        }
                        // The fragment is read again here; if this read returns null, grid
                        // scrolling stays locked.
                        val currentFragment: androidx.leanback.app.RowsSupportFragment? =
                            cymeVan.fallbackCallback.get() as RowsSupportFragment?
                        val currentGridView: BaseGridView? = currentFragment?.verticalGridView
                        currentGridView?.setScrollEnabled(true)
                    }
                    val callback = cymeVan.callback
                    if (callback != null) {
                        // contentId is cleared before the view is reattached, ending the detached
                        // state that TaskDispatcher recorded.
                        cymeVan.contentId = null
                        callback.attachView(container)
                    }
                }
            }
            // Passing false to jobFinished reports the job as done without asking the scheduler to
            // reschedule it.
            10 ->
                (holder as JobInfoSchedulerService).jobFinished(transition as JobParameters, false)
        }
    }
}
