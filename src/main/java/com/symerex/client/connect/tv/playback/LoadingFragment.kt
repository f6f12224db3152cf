/*
 * Shows a loading screen while playback starts and hides itself once the media session reports
 * playing, error or stopped. The PlaybackStateCallback stays registered on the session's
 * controller while the fragment is started and visible. Showing stamps the start time and arms a
 * spinner timer. A state change schedules a hide that keeps the screen up for at least two seconds
 * from that stamp, then re-checks the current state before hiding. Hiding cancels both timers and
 * the header binder's subscription.
 */
package com.symerex.client.connect.tv.playback

import android.os.Bundle
import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.PlaybackStateCompat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import com.hay.tv.platform.R
import com.symerex.client.connect.core.log.AppLogger
import com.symerex.client.connect.tv.menu.BaseTvFragment
import com.symerex.client.util.TimeUtil
import app.media.PlaybackSession as MediaSessionHolder
import java.util.concurrent.TimeUnit

class LoadingFragment : BaseTvFragment() {
  private var hideTimerSubscription: rx.Subscription? = null
  private var spinnerTimerSubscription: rx.Subscription? = null
  private var loadStartTimeMs: Long = 0

  private var loadingOverlay: PlaybackHeaderViews? = null
  private lateinit var mMediaLoadingSpinner: ProgressBar
  private lateinit var mPlaybackHeaderViewBinder: PlaybackHeaderViewBinder

  private var mediaController: MediaControllerCompat? = null
  private val playbackStateCallback = PlaybackStateCallback()

  override val title: String
    get() = "Loading"

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                            savedInstanceState: Bundle?): View {
    val view = inflater.inflate(R.layout.tv_loading_fragment, container, false)
    loadingOverlay = PlaybackHeaderViews(view)
    mMediaLoadingSpinner = view.findViewById(R.id.media_progress_bar)
    mPlaybackHeaderViewBinder = PlaybackHeaderViewBinder()

    viewCreated = true

    return view
  }

  override fun onHiddenChanged(hidden: Boolean) {
    super.onHiddenChanged(hidden)
    AppLogger.getInstance().debug(TAG, "hidden {}", hidden)

    if (!hidden) {
      // Re-adds the callback that the hidden branch removes; mediaController is null until onStart
      // runs.
      mediaController?.registerCallback(playbackStateCallback, handler)

      // The spinner appears only if the screen is still showing after 2000 ms, because hiding
      // cancels this timer first.
      val spinnerTimer = rx.Observable.timer(LOADING_SPINNER_TIMEOUT_MS, TimeUnit.MILLISECONDS)
        .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
      spinnerTimerSubscription = spinnerTimer.subscribe {
        mMediaLoadingSpinner.visibility = View.VISIBLE
      }
      loadStartTimeMs = TimeUtil.now()
      AppLogger.getInstance().debug(TAG, "mLoadFragStartTimeMs == {}", loadStartTimeMs)

    } else {
      // Cancelling every pending timer here keeps a stale hide or spinner from firing after the
      // screen is gone.
      mMediaLoadingSpinner.visibility = View.GONE

      mediaController?.unregisterCallback(playbackStateCallback)

      hideTimerSubscription?.unsubscribe()
      hideTimerSubscription = null
      spinnerTimerSubscription?.unsubscribe()
      spinnerTimerSubscription = null

      val binder = mPlaybackHeaderViewBinder
      binder.subscription?.unsubscribe()
      binder.subscription = null
    }
  }

  override fun onStart() {
    super.onStart()
    // With no controller from the shared holder, no callback is registered and no hide is ever
    // scheduled.
    mediaController = MediaSessionHolder.getInstance().mediaController
    mediaController?.registerCallback(playbackStateCallback, handler)
  }

  override fun onStop() {
    super.onStop()
    mediaController?.unregisterCallback(playbackStateCallback)
  }

  internal inner class PlaybackStateCallback : MediaControllerCompat.Callback() {
    /**
     * A repeated report of the same state is ignored, so it does not restart the hide timer.
     */
    private var lastState: PlaybackStateCompat? = null

    override fun onPlaybackStateChanged(state: PlaybackStateCompat) {
      AppLogger.getInstance().info(TAG, "playback state changed {}", state.state)
      if (lastState == null || lastState!!.state != state.state) {
        lastState = state
        // Error and stopped also end loading, so a failed start does not leave the overlay up.
        if (state.state == PlaybackStateCompat.STATE_PLAYING ||
            state.state == PlaybackStateCompat.STATE_ERROR ||
            state.state == PlaybackStateCompat.STATE_STOPPED) {
          scheduleHideFragmentAfterTimeout()
        }
      }
    }
  }

  private fun scheduleHideFragmentAfterTimeout() {
    val timeSinceLoad = TimeUtil.now() - loadStartTimeMs
    AppLogger.getInstance().debug(TAG, "scheduleHideFragment: timeSinceLoad == {}", timeSinceLoad)
    // Example: a state arriving 500 ms after showing gives a 1500 ms delay; one arriving after
    // 3000 ms gives 0.
    val delayMs = Math.max(0L, LOADING_ANIM_MIN_LENGTH_MS - timeSinceLoad)

    AppLogger.getInstance().debug(TAG, "Scheduling hide fragment in {} ms", delayMs)

    hideTimerSubscription?.unsubscribe()
    val hideTimer = rx.Observable.timer(delayMs, TimeUnit.MILLISECONDS)
      .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
    hideTimerSubscription = hideTimer.subscribe({
      AppLogger.getInstance().debug(TAG, "hide fragment timer fired")
      // The state is read again because it may have changed during the delay; playing here is true
      // for any of the three end states.
      val state = mediaController?.playbackState?.state
      val playing = state == PlaybackStateCompat.STATE_PLAYING ||
          state == PlaybackStateCompat.STATE_ERROR ||
          state == PlaybackStateCompat.STATE_STOPPED
      if (playing) {
        AppLogger.getInstance().debug(TAG, "playback state {}, performing hide", state)
        val fragmentManager = fragmentManager
        // A detached fragment has no manager, and then nothing is hidden.
        if (fragmentManager != null) {
          val ft = fragmentManager.beginTransaction()
          ft.hide(this@LoadingFragment)
          ft.commit()
        }
      } else {
        AppLogger.getInstance().debug(TAG, "NOT hiding fragment because we are in state {}", state)
      }
    }, { e ->
      AppLogger.getInstance().info(TAG, "hide fragment failed {}", e)
    })
  }

  companion object {
    const val TAG = "LoadingFragment"

    private val LOADING_ANIM_MIN_LENGTH_MS: Long = 2000

    private val LOADING_SPINNER_TIMEOUT_MS: Long = 2000
  }
}
