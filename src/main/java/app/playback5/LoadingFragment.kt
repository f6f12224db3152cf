/*
 * Shows a loading screen while playback starts and hides it once playback settles. Showing the
 * fragment registers a media controller callback, starts a 2-second timer that reveals the spinner
 * and stamps the load start time. The callback reacts to a change into playing, error or stopped
 * by scheduling a hide, so the screen stays up for at least 2 seconds in total. Hiding the
 * fragment unregisters the callback and disposes both timers and the header presenter's
 * subscription. `onStart` and `onStop` register and unregister the callback as well.
 */
package app.playback5

import android.os.Bundle
import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.PlaybackStateCompat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import app.media.PlaybackSession
import app.screens.PlaybackBaseFragment
import com.symerex.client.connect.core.log.AppLogger
import com.symerex.client.util.TimeUtils
import app.scheduler.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.disposables.Disposable
import java.util.concurrent.TimeUnit

class LoadingFragment : PlaybackBaseFragment() {

    /**
     * These lateinit views are set in `onCreateView`, so `onHiddenChanged` before view creation
     * would throw on the spinner.
     */
    lateinit var mMediaLoadingSpinner: ProgressBar
    lateinit var headerViewHolder: PlaybackHeaderViewHolder
    lateinit var mPlaybackHeaderViewBinder: PlaybackHeaderPresenter
    var mediaController: MediaControllerCompat? = null
    /**
     * Shared by `onHiddenChanged`, the callback's new-show check and `scheduleHideFragment`.
     */
    var loadStartTimeMs: Long = 0L
    var hideFragmentTimer: Disposable? = null
    var loadingSpinnerTimer: Disposable? = null

    override fun getTitle(): String {
        return "Loading"
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val root = inflater.inflate(2131624418, container, false)
        headerViewHolder = PlaybackHeaderViewHolder(root)
        mMediaLoadingSpinner = root.findViewById(2131428250)
        mPlaybackHeaderViewBinder = PlaybackHeaderPresenter()
        isInitialized = true
        return root
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        AppLogger.getInstance().debug("k", "hidden {}", hidden)
        if (!hidden) {
            // watch PlaybackStateCompat changes to know when playback has started
            mediaController?.registerCallback(playbackStateCallback, mainHandler)

            // The spinner appears only if loading lasts past 2 seconds. Hiding the fragment
            // disposes this timer first.
            loadingSpinnerTimer = Observable.timer(2000L, TimeUnit.MILLISECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe {
                        mMediaLoadingSpinner.visibility = View.VISIBLE
                    }

            loadStartTimeMs = TimeUtils.currentTimeMillis()
            AppLogger.getInstance().debug("k", "mLoadFragStartTimeMs == {}", loadStartTimeMs)

        } else {
            mMediaLoadingSpinner.visibility = View.GONE
            mediaController?.unregisterCallback(playbackStateCallback)
            hideFragmentTimer?.dispose()
            hideFragmentTimer = null
            loadingSpinnerTimer?.dispose()
            loadingSpinnerTimer = null
            // Stops the header presenter's playback subscription, so it does not outlive the
            // hidden screen.
            mPlaybackHeaderViewBinder.playbackSubscription?.dispose()
            mPlaybackHeaderViewBinder.playbackSubscription = null
        }
    }

    val playbackStateCallback: MediaControllerCompat.Callback = object : MediaControllerCompat.Callback() {
        private var lastState: PlaybackStateCompat? = null
        private var stateShowStartMs: Long = 0L

        override fun onPlaybackStateChanged(state: PlaybackStateCompat) {
            AppLogger.getInstance().info("k", "playback state changed {}", state.state)

            // Only changes of state act. A repeat of the same state is ignored, and lastState
            // is cleared for each new show.
            if (stateShowStartMs != loadStartTimeMs) {
                // Each show stamps a new `loadStartTimeMs`, so a mismatched stamp marks a new
                // show.
                stateShowStartMs = loadStartTimeMs
                lastState = null
            }
            // Example: PLAYING followed by PLAYING schedules one hide. PLAYING followed by PAUSED
            // records PAUSED and returns without scheduling.
            if (lastState == null || lastState!!.state != state.state) {
                lastState = state

                when (state.state) {
                    PlaybackStateCompat.STATE_PLAYING -> {
                        scheduleHideFragment()
                    }

                    PlaybackStateCompat.STATE_ERROR -> {
                        scheduleHideFragment()
                    }

                    PlaybackStateCompat.STATE_STOPPED -> {
                        scheduleHideFragment()
                    }

                    else -> return
                }
            }
        }
    }

    private fun scheduleHideFragment() {
        val timeSinceLoad = TimeUtils.currentTimeMillis() - loadStartTimeMs
        AppLogger.getInstance().debug("k", "scheduleHideFragment: timeSinceLoad == {}", timeSinceLoad)

        // keep the loading screen up for at least 2 seconds after it was shown
        val delay = Math.max(0L, 2000L - timeSinceLoad)

        AppLogger.getInstance().debug("k", "Scheduling hide fragment in {} ms", delay)
        // The earlier timer is disposed, so only the most recently scheduled hide runs.
        hideFragmentTimer?.dispose()
        // hideFragment runs on the main thread once Observable.timer fires.
        hideFragmentTimer = Observable.timer(delay, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe( { uiInterface!!.hideFragment(this) }, HideErrorLogger)
    }

    override fun onStart() {
        super.onStart()
        // The controller is fetched again on each start, so a controller that changes between
        // stops is picked up.
        mediaController = PlaybackSession.getInstance().mediaController
        mediaController?.registerCallback(playbackStateCallback, mainHandler)
    }

    override fun onStop() {
        super.onStop()
        mediaController?.unregisterCallback(playbackStateCallback)
    }

    companion object {
        const val UNSET = 0
    }

}
