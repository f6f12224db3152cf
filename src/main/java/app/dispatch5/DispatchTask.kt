/*
 * Runs one deferred call chosen by an integer kind. The constructor fixes the kind, target and
 * argument, and run casts target and argument to the types that kind expects before calling into
 * playback, TV deep-link, worker-queue, caption-list or profile code. Kind 4 does the most work:
 * it re-reads the player views and fragment from the activity, resolves a playback URI and starts
 * the fragment, or logs and throws when a required view is missing. Any kind without its own
 * branch falls through to profile switching.
 */
package app.dispatch5

import android.app.Activity
import android.graphics.SurfaceTexture
import android.net.Uri
import android.util.TimingLogger
import android.view.Surface
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.recyclerview.widget.RecyclerView

import app.details2.PlaybackActivity
import app.media.CaptionState
import app.player2.ContentProgress
import playback2.AudioTrackDialog

import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.log.AppLogger
import com.symerex.client.connect.core.media.MediaPlaybackHelper
import com.symerex.client.connect.core.media.params.PlaybackConfiguration
import com.symerex.client.connect.mobile.R
import com.symerex.client.connect.mobile.playback.MobilePlaybackFragment
import com.symerex.client.connect.mobile.playback.PlaybackFlow
import com.symerex.client.connect.mobile.profile.ProfileActivity
import com.symerex.client.connect.tv.TvControllerFragment
import com.symerex.client.workerqueue.WorkerQueue

/**
 * Target and argument are typed Any, so every branch of run depends on the caller pairing them
 * correctly with the kind; a mismatched pair fails with a ClassCastException at the cast.
 */
class DispatchTask(
    val kind: Int,
    val target: Any,
    val argument: Any?,
) : Runnable {
    override fun run() {
        when (kind) {
            4 -> {
                val playbackActivity = target as PlaybackActivity
                val contentData = argument as ContentData
                val contentProgress = ContentProgress(contentData)
                playbackActivity.preparePlaybackHandler()
                val handler = playbackActivity.playbackHandler
                val mobilePlaybackFragment = handler.fragment
                // Stops the fragment bound earlier before the lookups below replace the handler's
                // references to it.
                if (mobilePlaybackFragment != null) {
                    mobilePlaybackFragment.stopPlayback()
                }
                val handlerActivity = handler.activity
                handler.fullscreenContainer = handlerActivity.findViewById(R.id.fullscreen_container) as FrameLayout?
                handler.playerView = handlerActivity.findViewById(R.id.fragment_container) as FrameLayout?
                handler.fragment = handlerActivity.supportFragmentManager
                    .findFragmentByTag(handlerActivity.getString(R.string.mpu_player_fragment)) as MobilePlaybackFragment?
                handler.originalParent = handlerActivity.findViewById(R.id.fragment_container_parent) as ViewGroup?
                handler.panel = handlerActivity.findViewById(R.id.panel_slider) as ViewGroup?
                val recyclerView = handlerActivity.findViewById(R.id.details_container_recyclerview) as RecyclerView?
                handler.recyclerView = recyclerView
                if (handler.playerView != null) {
                    val fragment = handler.fragment
                    // The player container, fragment, parent, fullscreen container and details
                    // list must all be found; if any is null, control drops to the error log and
                    // exception below instead of playing with a partial setup.
                    if (fragment != null && handler.originalParent != null && handler.fullscreenContainer != null && recyclerView != null) {
                        fragment.playbackHandler = handler
                        fragment.contentActivity = handler.contentActivity
                        val playbackUri: Uri?
                        try {
                            playbackUri = MediaPlaybackHelper.getPlaybackUri(contentProgress)
                        } catch (e: IllegalArgumentException) {
                            AppLogger.getInstance().error("MobilePlaybackHandler", "exception in getting uri to startPlayback: {}", e)
                            return
                        }
                        // Reuses the timer carried by the content progress and marks a split, or
                        // starts a new one, so the configuration gets a logger either way.
                        var timingLogger = contentProgress.timer
                        if (timingLogger != null) {
                            timingLogger.addSplit("constructed Uri")
                        } else {
                            timingLogger = TimingLogger("PlaybackStartTime", "Mobile Profiling")
                        }
                        // A null URI skips playback without an error, and the reporters are
                        // updated only when playback is about to start.
                        if (playbackUri != null) {
                            AppLogger.getInstance().eventReporter.updateContentData(contentData)
                            AppLogger.getInstance().metricsReporter.updateContentData(contentData)
                            val currentFragment = handler.fragment
                            val playbackConfiguration = PlaybackConfiguration()
                            playbackConfiguration.timingLogger = timingLogger
                            currentFragment!!.startPlayback(playbackUri, playbackConfiguration)
                        }
                        // Returns on both the started and skipped paths so that neither reaches
                        // the exception meant for missing views.
                        return
                    }
                }
                AppLogger.getInstance().error(
                    "MobilePlaybackHandler",
                    "Fragment_Container: {}\n Fragment: {}\n Fragment_Container_Parent: {}\n Full_Screen_Container: {}\n Details_Container: {}\n Above components should be present with proper view id to play video in inline/fullscreen mode",
                    handler.playerView, handler.fragment, handler.originalParent, handler.fullscreenContainer, handler.recyclerView
                )
                throw IllegalStateException("MobilePlaybackHandler Required components should be present with proper view id to play video in inline/fullscreen mode")
            }

            8 -> {
                val tvControllerFragment = target as TvControllerFragment
                // The argument must be a String, which is parsed into a Uri before being handed to
                // the fragment.
                tvControllerFragment.handleDeepLink(Uri.parse(argument as String))
            }

            9 -> {
                val callback = target as WorkerQueue.Callback
                // Passes the argument through unchanged, including null, to the callback's action.
                callback.action.invoke(argument)
            }

            11 -> {
                val recyclerView = argument as RecyclerView
                val captionOptions = CaptionState.captionOptions
                // Deselects the rows for every caption option index; with no options the range is
                // empty.
                AudioTrackDialog.deselectRange(recyclerView, captionOptions.indices)
            }

            12 -> {
                // Starts playback of the given content from the target activity, passing null and
                // false as the last two arguments.
                PlaybackFlow.playContent(target as Activity, argument as ContentData, null, false)
            }

            else -> {
                // Reached for every kind other than 4, 8, 9, 11 and 12, so an unexpected kind is
                // treated as a profile switch.
                val profileActivity = target as ProfileActivity
                profileActivity.switchProfile(argument as String)
            }
        }
    }
}
