/*
 * Drives the app's video player inside a details screen: it binds to the app-wide player session,
 * turns that session's events into on-screen controls, and moves the player view between an inline
 * and a full-screen layout that the host provides. onStart reuses or creates the session wrapper
 * and attaches a MediaControllerCompat to it, and onStop and onDestroyView undo this.
 * startPlayback stores the URI and configuration and hands them to the session; onPlaybackReady
 * then builds the controls and a MediaPlaybackController and fetches a post-roll. Controller state
 * changes start and cancel the buffering timers and show error dialogs. controlsVisible,
 * playbackMode, pendingStop and the main-looper handler are shared by all these paths, and
 * onCreateView must run before onStart.
 */
package com.symerex.client.connect.mobile.playback

import android.animation.ObjectAnimator
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.graphics.drawable.AnimationDrawable
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.MediaSessionCompat
import android.support.v4.media.session.PlaybackStateCompat
import android.view.GestureDetector
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.Surface
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import actions.ParentalErrorAction
import app.guide.AppUtils as ScreenTracker
import app.player.tracks.AudioTrackSelector as AudioModel
import callbacks.PostRollAction
import com.hay.tv.platform.R
import com.symerex.client.connect.mobile.playback.PlaybackTask as TokenRefreshTask
import com.symerex.client.connect.mobile.playback.PlaybackTask
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.RefreshListener
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.util.ContentLoader
import com.symerex.client.connect.core.datasources.ErrorHandlerAction
import com.symerex.client.connect.core.datasources.LogErrorAction
import com.symerex.client.connect.core.epg.Channel
import com.symerex.client.connect.core.featureflags.FeatureFlags
import com.symerex.client.connect.core.lifecycle.AppLifecycle
import com.symerex.client.connect.core.lifecycle.LifecycleTracker as AppStateTracker
import com.symerex.client.connect.core.log.AppLogger
import com.symerex.client.connect.core.log.event.payload.MediaStats
import com.symerex.client.connect.core.media.audio.AudioTrackPresenter
import playback2.MobilePlaybackController as MediaPlaybackController
import com.symerex.client.connect.core.media.constants.MediaConstants.MEDIA_TYPE
import com.symerex.client.connect.core.media.constants.MediaSessionType
import com.symerex.client.connect.core.media.params.PlaybackConfiguration
import com.symerex.client.connect.core.media.playback.ui.InterceptableFrameLayout
import com.symerex.client.connect.core.media.postroll.PostRollController
import app.media.session3.MediaSessionFactory
import app.media.session3.SessionHandleImpl as MediaSessionWrapper
import com.symerex.client.connect.core.parental.ParentalCheck
import com.symerex.client.connect.core.parental.ParentalControls
import postroll.PostrollModel as PostRollModel
import com.symerex.client.connect.core.recording.RecordingDialogCallbacks as RecordingDelegate
import com.symerex.client.connect.core.recording.RecordingUtils
import com.symerex.client.connect.core.recording.seriesoptions.RecordSeriesOptionsListener
import com.symerex.client.connect.core.ui.AnimatedButton
import com.symerex.client.connect.core.ui.ToastHelper
import com.symerex.client.connect.core.util.NextEpisodePresenter
import com.symerex.client.connect.mobile.MainObserver as MobilePlaybackViewModelObserver
import com.symerex.client.connect.mobile.recordings.RecordingsPresenterProvider as RecordButtonPresenter
import com.symerex.client.connect.mobile.util.OrientationUtils
import com.symerex.client.connect.mobile.util.PlaybackNotifier
import com.symerex.client.util.StringUtils
import com.symerex.client.util.TimeUtil
import com.symerex.visualseek.BubbleOverlay
import com.symerex.visualseek.MobiVisualSeek
import com.symerex.visualseek.MobiVisualSeekProvider
import app.thumbnails.BubbleOverlayView as VisualSeekOverlay
import handlers.PostRollError
import handlers.TimeoutErrorAction
import app.di2.AppComponent as AppComponentImpl
import listeners.TapTouchListener
import listeners.ViewClickListener
import player.PlayerSession
import player.PlayerSessionClient
import playbackdata.PlaybackData
import playlist.PlaylistModel
import postroll.PostRollFragmentArgs
import prefs.PreferenceStore
import rx.Observable
import rx.schedulers.Schedulers
import screen.PlaybackScreen
import screen.PositionUpdateTask
import app.seekpreview.SeekPreviewController as VisualSeekControl
import sessions.ContentRules
import app.media.PlaybackSession as MediaSessionHolder
import sessions.PlaybackUtils
import sessions.ResumePositionMapper
import app.garvetix.PlaybackStats
import stats.SubscriptionType
import streams.PlayableStream
import rx.Subscription as SubscriptionHandle
import app.player2.BackHandler as TokenTools
import rx.android.schedulers.AndroidSchedulers as UiSchedulers
import java.util.concurrent.TimeUnit
import playback2.PlaybackViewModel as MobilePlaybackViewModel
import app.playback.PlaybackSessionModel
import com.symerex.client.connect.core.media.MediaPlaybackHelper
import com.symerex.client.connect.mobile.recordings.screens.RecordingsScreenObserver as PlaybackStateObserver
import app.playback4.PlaybackHandler as ParentalResult
import sessions.channel
import sessions.isAuthorized
import sessions.isProtected

/**
 * The fragment is also the controls' listener, the player session's client and the factory for the
 * visual-seek holder, so the controls, the session and the seek preview all call back into this
 * one object.
 */
open class MobilePlaybackFragment : Fragment(),
    MobilePlaybackControlsView.PlaybackControlsListener,
    PlayerSessionClient,
    MobilePlaybackControlsView.VisualSeekControlListener, VisualSeekControl.HolderFactory {
    /**
     * IDLE means no player layout is shown; exitPlayback returns to it, and isPlayable refuses
     * every content item while the mode is IDLE.
     */
    enum class PlaybackMode {
        IDLE, INLINE, FULL_SCREEN
    }

    interface PlaybackHost

    /**
     * Logical visibility of the controls. It changes at once, while the views follow later through
     * a PendingAction posted to the handler, so code that reads this flag may see true before the
     * controls are drawn.
     */
    var controlsVisible = false
    var fadeInAnimation: Animation? = null
    var fadeOutAnimation: Animation? = null
    var isLiveContent = false

    /**
     * The last URI given to startPlayback. Its "mediaType" query parameter decides live versus
     * recorded playback in isLiveMedia, and releasePlayer rewrites its "seekPosition" parameter so
     * that a later restart resumes at the same place.
     */
    var mediaUri: Uri? = null
    var playbackConfig: PlaybackConfiguration? = null
    var currentContent: ContentData? = null
    var audioModel: AudioModel? = null
    var playbackMode = PlaybackMode.IDLE
    /**
     * Hide timers, PendingAction, playbackTask and the MediaControllerCompat callback all run on
     * this main-looper handler, which keeps their view changes on the UI thread and lets
     * removeCallbacks cancel them.
     */
    val handler = Handler(Looper.getMainLooper())

    var window: Window? = null
    var bufferingSpinner: ProgressBar? = null
    var playbackSpinner: ProgressBar? = null
    var videoContainer: FrameLayout? = null
    var inlineControls: InlinePlaybackControlsView? = null
    var fullScreenControls: FullScreenPlaybackControlsView? = null
    var activeControls: MobilePlaybackControlsView? = null
    var touchInterceptor: InterceptableFrameLayout? = null
    var rewindTapArea: View? = null
    var fastForwardTapArea: View? = null
    var mediaStatsView: TextView? = null
    var rewindGestureDetector: GestureDetector? = null
    var fastForwardGestureDetector: GestureDetector? = null
    /**
     * A one-second timer restarted each time the controller enters buffering;
     * cancelDelaySubscription ends it whenever another state arrives.
     */
    var delaySubscription: SubscriptionHandle? = null
    /**
     * A fifteen-second timer started only when none is pending, so it measures from the first
     * buffering state after the last non-buffering one.
     */
    var timeoutSubscription: SubscriptionHandle? = null
    /**
     * Records a stop request that arrived before any MediaPlaybackController existed;
     * onPlaybackReady applies it as soon as setupControls has built one.
     */
    var pendingStop = false
    var playbackHost: PlaybackHost? = null
    var mediaSession: MediaSessionWrapper? = null
    var mediaController: MediaControllerCompat? = null
    var mediaPlaybackController: MediaPlaybackController? = null

    /**
     * The "as" cast throws if the app component is not an AppComponentImpl; every later use of the
     * component in this class makes the same cast.
     */
    @JvmField val profileManager = (AppManager.appComponent as AppComponentImpl).getProfileManager()

    /**
     * Delegates the decision to TokenTools.authorize and passes the current player session. That
     * session is null while no wrapper exists, for example before onStart or after onDestroyView.
     */
    override fun checkPlaybackAllowed(): Boolean {
        return TokenTools.authorize(
            ErrorHandlerAction(this, 11),
            TokenRefreshTask(this, 26),
            mediaSession?.session
        )
    }


    /**
     * A new overlay is built only when the visual-seek provider holds a seek for this session
     * token and the fragment is still attached with a view. Otherwise the overlay built earlier is
     * returned unchanged, and it may be null.
     */
    override fun createHolder(sessionToken: MediaSessionCompat.Token, hasPlayedContent: Boolean): VisualSeekOverlay? {
        val provider = MobiVisualSeekProvider.instance
        if (provider != null && provider.seeksByToken[sessionToken] != null
            && activity != null && view != null
        ) {
            // Maps each overlay role to a view id in this fragment's layout, so the overlay draws
            // its thumbnails, time text and seek bar into existing views and inflates none of its
            // own.
            val theMap = HashMap<BubbleOverlay.BUBBLE_RESID_KEYWORD, Int>()
            theMap[BubbleOverlay.BUBBLE_RESID_KEYWORD.bubble_fade_in_img] =
                    R.id.bubble_thumbnail_in
            theMap[BubbleOverlay.BUBBLE_RESID_KEYWORD.bubble_fade_out_img] =
                    R.id.bubble_thumbnail_out
            theMap[BubbleOverlay.BUBBLE_RESID_KEYWORD.bubble_time_text] =
                    R.id.bubble_textview
            theMap[BubbleOverlay.BUBBLE_RESID_KEYWORD.bubble_cell_root]  =
                    R.id.bubble_thumbnail_root
            theMap[BubbleOverlay.BUBBLE_RESID_KEYWORD.seekbar] =
                    R.id.playback_seekbar
            // The stored seek is cast to MobiVisualSeek, so a different seek type registered under
            // this token throws here. The result is kept in visualSeekOverlay, which
            // onPlaybackPositionUpdate and garveTixData read.
            visualSeekOverlay = VisualSeekOverlay(
                                    activity,
                                    MobiVisualSeekProvider.getInstance().seeksByToken[sessionToken] as MobiVisualSeek,
                                    theMap,
                                    hasPlayedContent
                                )
        }
        return visualSeekOverlay
    }

    var recordingModel: RecordingDelegate? = null
    var postRollModel: PostRollModel? = null
    var postRollSubscription: SubscriptionHandle? = null
    var viewModel: MobilePlaybackViewModel? = null
    var nextEpisodePresenter: NextEpisodePresenter? = null
    var nextEpisodeButton: AnimatedButton? = null
    var nextEpisodeShown = false
    var playbackStats: PlaybackStats? = null
    var visualSeekControl: VisualSeekControl? = null
    var visualSeekOverlay: VisualSeekOverlay? = null

    /** The seek preview controller, under the name the playback controls read it by. */
    val seekController: VisualSeekControl?
        get() = visualSeekControl

    /**
     * The view model is scoped to this fragment. Both observers use the fragment as their
     * lifecycle owner, so they stop delivering when the fragment is destroyed. The seek controller
     * built here is unsubscribed in onStop and dropped in onDestroy.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel = ViewModelProvider(this).get(
            MobilePlaybackViewModel::class.java
        )
        viewModel!!.inHomeStatus.observe(
            this, MobilePlaybackViewModelObserver(
                this, 1
            )
        )

        viewModel!!.epgDmaSwitch.observe(
            this,
            PlaybackStateObserver(this, 2)
        )

        visualSeekControl = VisualSeekControl(
                MobiVisualSeekProvider.getInstance(), handler, this
                            )
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        // The root of this layout must be an InterceptableFrameLayout because it is cast to one
        // below; the full-screen touch listener is attached to that root.
        val view = inflater.inflate(
            R.layout.fragment_playback, container, false
        )
        // The window is saved for the system UI flags that are set on entering or leaving full
        // screen, for the visibility listener and for onDestroy.
        window = activity!!.window
        touchInterceptor = view as InterceptableFrameLayout
        bufferingSpinner = view.findViewById(R.id.media_buffering_spinner)
        playbackSpinner = view.findViewById(R.id.playback_spinner)
        videoContainer = view.findViewById(
            R.id.playback_video_view
        )
        inlineControls = view.findViewById(R.id.inline_playback_controls)
        fullScreenControls = view.findViewById(R.id.full_screen_playback_controls)
        rewindTapArea = view.findViewById(R.id.rewind_tap_area)
        fastForwardTapArea = view.findViewById(R.id.fastforward_tap_area)
        mediaStatsView = view.findViewById(R.id.textviewmediastats)
        nextEpisodeButton = view.findViewById(R.id.float_next_episode_button)

        // setting touch areas so that they don't overlap play pause area
        val screenWidthPoints: Int = if (resources.configuration.orientation ==
            Configuration.ORIENTATION_PORTRAIT
        ) resources.displayMetrics.heightPixels
        else resources.displayMetrics.widthPixels
        val controlMarginWidth = resources.getDimensionPixelSize(R.dimen.playback_controls_margin)
        val playPauseWidth = resources.getDimensionPixelSize(R.dimen.playback_control_pause_button_width)
        // The width is measured along the long side in portrait as well, because the tap areas are
        // used in landscape. Example: a 1920-pixel side, a 200-pixel pause button and a 40-pixel
        // margin give (1920 - 200) / 2 - 40 = 820 pixels for each side area.
        val tapAreaWidth = (screenWidthPoints - playPauseWidth) / 2 - controlMarginWidth
        rewindTapArea!!.layoutParams.width = tapAreaWidth
        fastForwardTapArea!!.layoutParams.width = tapAreaWidth

        inlineControls!!.setOnClickListener(ViewClickListener(this, 18))
        // Each tap area has its own detector, so a double tap seeks in the direction of its side.
        // A single tap on either area toggles the controls through the shared
        // PlaybackGestureListener logic.
        rewindGestureDetector = GestureDetector(
            activity,
            MobilePlaybackFragmentRewindTapListener()
        )
        fastForwardGestureDetector = GestureDetector(
            activity,
            FastForwardTapListener()
        )

        // In a fresh view no MediaPlaybackController exists yet, so this takes the clearing
        // branch. The areas get their listeners when onLoadingChanged(false) runs after the
        // controller is built.
        setTapListeners(true)
        // Cleared again in onDestroy so that the window's decor view keeps no reference to this
        // fragment.
        window!!.decorView
            .setOnSystemUiVisibilityChangeListener(SystemUiListener(this))
        // Each new view starts with fresh statistics. onLoadingChanged, onStopped and
        // onLiveProgramChanged dereference this field, so they assume a view has been created.
        playbackStats = PlaybackStats()

        PreferenceStore.get(R.string.pref_config_video_diag)
        mediaStatsView!!.visibility = View.GONE

        return view
    }

    /**
     * Detaches the audio model from its session before the fragment goes away, so the session
     * keeps no callback into a dead model. It also ends any post-roll fetch still pending.
     */
    override fun onDestroy() {
        window!!.decorView
            .setOnSystemUiVisibilityChangeListener(null)
        visualSeekControl = null
        activity!!.applicationContext
        val model = audioModel
        if (model != null) {
            val session = model.session
            session?.removeCallback(model.sessionCallback)
            model.listener = null
        }
        if (postRollSubscription != null) {
            postRollSubscription!!.unsubscribe()
            postRollSubscription = null
        }
        super.onDestroy()
    }

    /**
     * The player is stopped and its controller dropped before the session wrapper is released.
     * Because mediaSession becomes null here, the next onStart creates a fresh wrapper and
     * controller instead of reusing these.
     */
    override fun onDestroyView() {
        if (mediaPlaybackController != null) {
            pausePlayback()
            activeControls!!.clearAnimation()
            handler.removeCallbacks(hideControlsRunnable)
            mediaPlaybackController = null
        }
        // Clears the app-wide playing flag, which mediaCallback would otherwise leave in its last
        // state after the view is gone.
        AppStateTracker.getInstance().playing = false
        cancelDelaySubscription()
        if (timeoutSubscription != null) {
            timeoutSubscription!!.unsubscribe()
        }
        timeoutSubscription = null
        playbackHost = null
        // The callbacks are removed before release, so no session event can reach a view that is
        // being destroyed.
        mediaSession!!.session.removeCallback(playbackEventListener)
        mediaSession!!.release()
        mediaSession = null
        mediaController!!.unregisterCallback(mediaCallback)
        if (activeControls != null) {
            activeControls!!.playbackControlsListener = null
        }
        super.onDestroyView()
    }

    /**
     * A new wrapper is created only when none exists or the holder has lost its global session. A
     * stale wrapper is released first so that two sessions never hold the video container at once.
     */
    override fun onStart() {
        super.onStart()
        if (mediaSession == null || MediaSessionHolder.getInstance().session == null) {
            if (mediaSession != null) {
                AppLogger.getInstance().debug(
                    TAG, "release existing session: {}  and creating a new one",
                    mediaSession!!.session.toString()
                )
                mediaSession!!.release()
            }
            mediaSession = MediaSessionHolder.getInstance()
                .createSession(activity, videoContainer, TAG, this)
            mediaSession!!.session.addCallback(playbackEventListener)
            // A failure to build the controller is only logged: mediaController keeps its previous
            // value, which may be null, and the audio model and next-episode presenter below are
            // built from it all the same.
            try {
                mediaController = MediaControllerCompat(
                    activity!!,
                    mediaSession!!.session.mediaSession.sessionToken
                )
                mediaController!!.registerCallback(mediaCallback, handler)
            } catch (e: Exception) {
                AppLogger.getInstance().error(
                    TAG,
                    "Failed to create MediaControllerCompat with exception {}",
                    e.message
                )
            }
            audioModel = AudioModel(mediaController, mediaSession!!.session)
            nextEpisodePresenter = NextEpisodePresenter(mediaController)
        }
        // The blackout listener and auto-retry are turned on at every start and off again in
        // onStop, so the global session keeps them only while this fragment is visible. This
        // assumes createSession has registered a global session.
        MediaSessionHolder.getInstance().session!!.addCallback(blackoutListener)
        MediaSessionHolder.getInstance().session!!.playbackOptions.autoRetry = true
        // A controller that survives here means the view outlived an onStop, so the controller is
        // reconnected and the controls are hidden until playback events show them again.
        if (mediaPlaybackController != null) {
            mediaPlaybackController!!.connect()
            setControlsVisible(false, false)
            handler.removeCallbacks(hideControlsRunnable)
            if (mediaUri != null && playbackConfig != null &&
                playbackMode != PlaybackMode.IDLE
            ) {
                // Restores the immersive full-screen flags, because leaving the app may have
                // brought the status and navigation bars back.
                window!!.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_IMMERSIVE or
                        View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                        View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                        View.SYSTEM_UI_FLAG_FULLSCREEN or
                        View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                // Live playback always resumes; recorded playback resumes only when it was not
                // paused, so content the user paused stays paused after returning to the app.
                if (isLiveMedia() || !mediaPlaybackController!!.isPaused) {
                    val data = playbackData
                    if (data == null) {
                        startPlayback(mediaUri, playbackConfig)
                    } else {
                        // This local shadows the field of the same name, and this.currentContent
                        // is the content that releasePlayer saved. Both must be present to compute
                        // a resume point; otherwise the stored URI is simply played again.
                        val currentContent = data.programContent
                        if (currentContent != null && this.currentContent != null) {
                            val nextContent =
                                playbackData!!.programContent
                            val currentMediaItem = MediaSessionFactory.findSession(mediaController!!.sessionToken)
                            // The resume offset is in whole seconds: a controller position of 95
                            // 400 ms gives an offset of 95.
                            val offset = mediaPlaybackController!!.mediaController
                                .playbackState.position.toInt() / 1000
                            // liveTime stays -1 when no session item is found. With an item, it
                            // takes the tracker's position when the tracker is on the same
                            // channel, then the larger of that value and the tracker's position
                            // for the channel.
                            var liveTime = -1L
                            val serviceNumber: Long
                            if (currentMediaItem != null) {
                                serviceNumber = PlaybackUtils.serviceNumberOf(currentMediaItem)
                                val channel = currentMediaItem.playbackData.content.channel
                                val tracker = currentMediaItem.positionTracker
                                if (channel != null && channel == tracker.channel) {
                                    liveTime = tracker.position
                                }
                                liveTime = maxOf(liveTime, tracker.positionFor(channel))
                            } else {
                                serviceNumber = -1L
                            }
                            // The content is reloaded and a resume position is mapped onto it from
                            // the offset, the live time and the service number (-1 without a
                            // session item). The result goes to a PostRollAction, and an error
                            // goes to FragmentCallback.
                            ContentLoader.load(currentContent)
                                .map(ResumePositionMapper(currentContent, offset, liveTime, serviceNumber))
                                .subscribe(PostRollAction(2, this, nextContent),
                                    FragmentCallback(this, 0))
                        } else {
                            startPlayback(mediaUri, playbackConfig)
                        }
                    }
                }
            }
        }
    }

    /**
     * Reverses what onStart set on the global session, stops the seek preview subscription and
     * releases the player. releasePlayer first saves currentContent, which the next onStart uses
     * to resume.
     */
    override fun onStop() {
        super.onStop()
        AppLogger.getInstance().debug(TAG, "onStop")
        val messageBroker = MediaSessionHolder.getInstance().session
        if (messageBroker != null) {
            messageBroker.removeCallback(blackoutListener)
            messageBroker.playbackOptions.autoRetry = false
        }
        visualSeekControl!!.unsubscribe()
        releasePlayer()
    }

    /**
     * Returns at once when the activity is gone or finishing, because the transactions and window
     * changes below need a live activity.
     */
    fun exitPlayback() {
        val activity = activity
        if (activity == null || activity.isFinishing || activity.isDestroyed) {
            return
        }
        // Removes a post-roll fragment left from onPlaybackCompleted, so it does not remain over
        // the next playback.
        val fragment = childFragmentManager
            .findFragmentById(R.id.post_roll_container)
        if (fragment != null) {
            val fm = childFragmentManager
            val transaction = fm.beginTransaction()
            transaction.remove(fragment)
            transaction.commit()
        }

        // The inline equalizer animation is stopped and its drawable is cleared, so the animation
        // does not keep running while no player is shown.
        if (playbackMode === PlaybackMode.INLINE) {
            val inline = inlineControls!!
            val animation = inline.equalizerAnimation
            if (animation != null) {
                animation.stop()
                inline.equalizerAnimation = null
            }
            inline.equalizerView.background = null
        }
        if (activeControls != null) {
            activeControls!!.visibility = View.GONE
        }

        // Keeps the stable, edge-to-edge layout flags but drops the immersive, full-screen and
        // hide-navigation flags, so the status and navigation bars come back.
        window!!.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        // playbackHost must be set, and must be a MobilePlaybackHost, before playback can be left;
        // the cast fails otherwise.
        OrientationUtils.resetOrientation((playbackHost as MobilePlaybackHost).activity)
        // Position and duration are in seconds, and both are -1 when no controller exists.
        // Example: 125 400 ms gives 125.
        val position = if (mediaPlaybackController != null) mediaPlaybackController!!.mediaController
            .playbackState.position / 1000 else -1L
        val duration =
            if (mediaPlaybackController != null) mediaPlaybackController!!.getMediaDurationSeconds() else -1L
        val host = playbackHost as MobilePlaybackHost
        val hostFragment = host.fragment
        // The host leaves full screen only when its own fragment reports FULL_SCREEN. A phone
        // restores the host layout, and other devices fade the host's overlay back in.
        if ((hostFragment?.playbackMode ?: PlaybackMode.IDLE) == PlaybackMode.FULL_SCREEN) {
            host.exitFullScreen()
            if (AppManager.isMobile()) {
                host.restoreLayout()
            } else if (host.overlayView != null) {
                host.fadeInAnimator().start()
            }
        }
        val screen = host.screen as PlaybackScreen
        // Posted to the main looper so the screen receives the final position after the current
        // work finishes. refreshUI then redraws the screen, and the mode returns to IDLE.
        Handler(Looper.getMainLooper()).post(PositionUpdateTask(screen, position, duration))
        screen.refreshUI(null)
        playbackMode = PlaybackMode.IDLE
    }

    /**
     * Saves the program now playing into currentContent so that onStart can compute a resume point
     * after the app comes back.
     */
    fun releasePlayer() {
        if (playbackData != null) {
            currentContent = playbackData!!.programContent
        }
        var isClearContent = false
        if (mediaPlaybackController != null) {
            // Live content without catch-up or start-over cannot be resumed at a position, so it
            // is stopped outright instead of being paused.
            if (isLiveMedia() && playbackData != null && playbackData!!.programContent != null
                && !playbackData!!.programContent!!.program.is_catchup_enabled
                && !playbackData!!.programContent!!.program.is_startover_enabled
            ) {
                isClearContent = true
            }

            if (isClearContent) {
                mediaPlaybackController!!.stopIfActive()
            } else if (mediaPlaybackController!!.isPlaying) {
                mediaPlaybackController!!.pausePlayback()
            } else if (!mediaPlaybackController!!.isPaused) {
                if (!isLiveMedia()) {
                    val seekSeconds =
                        (activeControls!!.getSeekBarProgress() / 1000L).toString()
                    val uri = mediaUri!!
                    val queryParameterNames = uri.queryParameterNames
                    // The query is rebuilt from the parameter names, so a key that appears twice
                    // comes back once with its first value. The position is written only when a
                    // "seekPosition" parameter already exists.
                    val builder = uri.buildUpon().clearQuery()
                    for (key in queryParameterNames) {
                        builder.appendQueryParameter(
                            key,
                            if (key == "seekPosition") seekSeconds else uri.getQueryParameter(
                                key
                            )
                        )
                    }
                    mediaUri = builder.build()
                }
                mediaPlaybackController!!.stopIfActive()
            }
            mediaPlaybackController!!.release()
        }
        // Statistics are flushed and the notifier is stopped on every release, whether or not a
        // controller existed; mediaSession must still be set at this point.
        mediaSession!!.session.statsReporter.flush()
        setControlsVisible(false, false)
        val notifier = PlaybackNotifier.instance
        notifier.stop()
        notifier.reset()

        // Cancels a pending playbackTask so that it cannot run against a released player.
        handler.removeCallbacks(playbackTask)
    }

    /**
     * Returns true only when a parental check was started, which also pauses playback. It returns
     * false for null data, for content already unlocked and for content that is not blocked.
     */
    fun checkParentalControl(data: ContentData?): Boolean {
        if (data == null) {
            return false
        }

        // Moves a pending unlock from PlaybackLauncher into the session's playback data, only
        // once, so content the user has just unlocked is not checked again.
        if (playbackData!!.unlockedContentId.isEmpty() &&
            PlaybackLauncher.pendingContentId.isNotEmpty()
        ) {
            playbackData!!.unlockedContentId = PlaybackLauncher.pendingContentId
            PlaybackLauncher.pendingContentId = ""
        }

        // check parental
        if (!data.id.equals(playbackData!!.unlockedContentId,
                ignoreCase = true) && ParentalControls.isContentBlocked(data)) {
            mediaPlaybackController!!.pausePlayback()
            val messageBroker = MediaSessionHolder.getInstance().session
           // The check runs on an IO thread and delivers its result on the main thread to
           // ParentalResult. Any error is passed to ErrorHandlerAction first and then reaches
           // ParentalErrorAction.
           ParentalCheck(ParentalAction(), activity,
                data)
                .check().subscribeOn(Schedulers.io()).observeOn(
                UiSchedulers.mainThread()).doOnError(ErrorHandlerAction(messageBroker, 12))
                .subscribe(ParentalResult(1, this, messageBroker, data),
                    ParentalErrorAction(this, 17)
                )
            return true
        } else {
            return false
        }
    }

    /**
     * Resets the hide timer delay.
     */
    fun resetHideTimer() {
        // Two seconds when only the overlay is showing, such as the seek indicator from a double
        // tap, and eight seconds for the full controls.
        postHideControls(if (activeControls!!.isOverlayOnlyVisible()) 2000 else 8000)
    }

    /**
     * Any pending hide is always cancelled first, so at most one is queued. When the controls are
     * hidden or missing, calling this only cancels.
     */
    fun postHideControls(delayInMilliSeconds: Int) {
        handler.removeCallbacks(hideControlsRunnable)
        if (activeControls != null && controlsVisible) {
            handler.postDelayed(hideControlsRunnable, delayInMilliSeconds.toLong())
        }
    }

    /**
     * The flag changes at once, and the views follow through the posted PendingAction. A repeated
     * call with the same value posts nothing, but a true value still restarts the eight-second
     * hide timer.
     */
    fun setControlsVisible(controlsVisible: Boolean, shouldAnimate: Boolean) {
        if (controlsVisible != this.controlsVisible) {
            this.controlsVisible = controlsVisible
            handler.post(PendingAction(this, shouldAnimate,
                controlsVisible))
        }
        if (controlsVisible) {
            postHideControls(8000)
        }
    }

    /**
     * While loading, the spinner shows and both tap areas and the play, forward and rewind buttons
     * are disabled. They are enabled again when loading ends.
     */
    fun onLoadingChanged(isLoading: Boolean) {
        bufferingSpinner!!.visibility =
            if (isLoading) View.VISIBLE else View.GONE
        val enabled = !isLoading
        setTapListeners(enabled)
        if (activeControls != null) {
            activeControls!!.setPlayBtnVisibility(enabled)
            activeControls!!.forwardBtn.isEnabled = enabled
            activeControls!!.rewindBtn.isEnabled = enabled
        }
        if (isLoading) {
            // The start and buffer times are stamped only while they hold UNSET_VALUE (0), so each
            // keeps the first moment of loading after onStopped or onLiveProgramChanged reset it.
            if (playbackStats!!.startTime == UNSET_VALUE.toLong()) {
                playbackStats!!.startTime =
                    TimeUtil.currentTimeMillis()
            }
            if (playbackStats!!.bufferTime == UNSET_VALUE.toLong()) {
                playbackStats!!.bufferTime =
                    TimeUtil.currentTimeMillis()
            }
        } else {
            playbackStats!!.onLoadingFinished()
        }
    }

    /**
     * The player view is taken out of the inline container first, because a view that still has a
     * parent cannot be added to another one. Clearing the full-screen container leaves the player
     * view as its only child.
     */
    fun enterFullScreen() {
        val host = playbackHost as MobilePlaybackHost
        host.inlineContainer.removeView(host.playerView)
        host.fullScreenContainer.visibility = View.VISIBLE
        host.fullScreenContainer.removeAllViews()
        if (host.playerView.parent != host.fullScreenContainer) {
            host.fullScreenContainer.addView(host.playerView)
        }
        host.contentView.setPadding(0, 0, 0, 0)
        val hostActivity = (playbackHost as MobilePlaybackHost).activity
        // A phone locks to sensor landscape; other devices keep their free orientation.
        if (AppManager.isMobile()) {
            hostActivity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
        } else {
            OrientationUtils.resetOrientation(hostActivity)
        }
        window!!.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_IMMERSIVE or
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                View.SYSTEM_UI_FLAG_FULLSCREEN or
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
        playbackMode = PlaybackMode.FULL_SCREEN
        val fullScreenHost = playbackHost as MobilePlaybackHost
        // On a phone the host hides its chrome, and when the display still reports a portrait
        // rotation (0 or 180) the host is asked to rotate to landscape.
        if (AppManager.isMobile()) {
            fullScreenHost.showChrome(false)
            val rotation = fullScreenHost.activity.windowManager.defaultDisplay.rotation
            // still in portrait: switch to landscape
            if (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180) {
                fullScreenHost.enterLandscape()
            }
        }
        // On a phone the host overlay fades out over 250 ms, and OverlayFadeListener handles the
        // end of the fade; on other devices the overlay is hidden at once.
        val overlay = fullScreenHost.overlayView
        if (overlay != null) {
            if (AppManager.isMobile()) {
                val animator = ObjectAnimator.ofFloat(overlay, "alpha", 1.0f, 0.0f)
                animator.duration = 250L
                animator.addListener(OverlayFadeListener(fullScreenHost))
                animator.start()
            } else {
                overlay.visibility = View.GONE
            }
        }
    }

    /**
     * Reverses enterFullScreen on the host side, with a layout restore on a phone or an overlay
     * fade-in elsewhere, and frees the orientation again.
     */
    fun enterInline() {
        val host = playbackHost as MobilePlaybackHost
        host.exitFullScreen()
        if (AppManager.isMobile()) {
            host.restoreLayout()
        } else {
            host.fadeInAnimator().start()
        }
        OrientationUtils.resetOrientation((playbackHost as MobilePlaybackHost).activity)
        playbackMode = PlaybackMode.INLINE
    }

    /**
     * The button is hidden and its listener removed before the next item is launched, so a second
     * click cannot start it twice. Without a next episode nothing happens.
     */
    fun playNextEpisode(data: PlaybackData) {
        val nextEpisode = data.nextEpisode
        if (nextEpisode != null) {
            AppLogger.getInstance()
                .debug(TAG, "Starting playback for next episode: $nextEpisode")
            nextEpisodeButton!!.visibility = View.GONE
            nextEpisodeButton!!.setOnClickListener(null)
            PlaybackFlow.playContent(activity,
                nextEpisode, null, false)
        }
    }

    /**
     * The "mediaType" value must name a MEDIA_TYPE constant, because valueOf throws for any other
     * name. A missing parameter counts as not live.
     */
    fun startPlayback(uri: Uri?, config: PlaybackConfiguration?) {
        val type = uri?.getQueryParameter("mediaType")?.let {
            MEDIA_TYPE.valueOf(
                it
            )
        }
        isLiveContent = type === MEDIA_TYPE.LIVE

        AppLogger.getInstance()
            .info(TAG, "play URI == {}", uri)

        // The feature flag chooses the starting layout: inline when it is on, and full screen with
        // the controls hidden when it is off.
        if (FeatureFlags.enableInlinePlayer) {
            enterInline()
        } else {
            setControlsVisible(false, false)
            enterFullScreen()
        }
        // The URI and configuration are stored before the session plays them, so isLiveMedia and a
        // later resume in onStart see this request. The URI must not be null.
        mediaUri = uri
        playbackConfig = config
        mediaSession!!.session.playUri(uri!!, config)
        ScreenTracker.trackScreen("Media Player")
    }

    /**
     * Re-parsed on every call; it requires mediaUri to be set and throws for an unknown type name.
     */
    fun isLiveMedia()
            = mediaUri!!.getQueryParameter("mediaType")?.let { MEDIA_TYPE.valueOf(it) } == MEDIA_TYPE.LIVE

    /**
     * Stops playback rather than pausing it, and flushes statistics. When no controller exists
     * yet, the request is kept in pendingStop and onPlaybackReady carries it out.
     */
    fun pausePlayback() {
        val controller = mediaPlaybackController
        if (controller != null) {
            controller.stopIfActive()
            mediaSession!!.session.statsReporter.flush()
            pendingStop = false
        } else {
            pendingStop = true
        }
    }

    /**
     * Does nothing until the holder has a current media item. The playback mode decides which
     * control set becomes activeControls; the other set is hidden.
     */
    fun setupControls() {
        if (MediaSessionHolder.getInstance().currentMedia != null) {
            if (playbackMode === PlaybackMode.INLINE) {
                activeControls = inlineControls
                inlineControls!!.visibility = View.VISIBLE
                fullScreenControls!!.visibility = View.GONE
                val inline = inlineControls!!
                inline.equalizerView.visibility = View.VISIBLE
                // The equalizer drawable must be an animation list, because the cast to
                // AnimationDrawable would fail otherwise. The animation is kept on the inline
                // controls so that full screen and exitPlayback can stop it.
                inline.equalizerView.setBackgroundResource(R.drawable.equalizer)
                val background = inline.equalizerView.background
                val equalizerAnimation = background as AnimationDrawable
                inline.equalizerAnimation = equalizerAnimation
                equalizerAnimation.start()
            } else {
                activeControls = fullScreenControls
                inlineControls!!.visibility = View.GONE
                val inline = inlineControls!!
                val animation = inline.equalizerAnimation
                if (animation != null) {
                    animation.stop()
                    inline.equalizerAnimation = null
                }
                inline.equalizerView.background = null
                // In full screen, a double tap on the video does nothing, and a single tap toggles
                // the controls through the inherited onSingleTapConfirmed.
                val listener = object : PlaybackGestureListener() {
                    override fun onDoubleTapped() {}
                }
                val mGestureDetector =
                    GestureDetector(activity, listener)
                touchInterceptor!!.setOnTouchListener(PlaybackTouchListener(mGestureDetector, 1))
            }
            // Any earlier controller is released before a new one is bound to the chosen controls,
            // so two controllers never drive the same session.
            if (mediaPlaybackController != null) {
                mediaPlaybackController!!.release()
                mediaPlaybackController = null
            }
            mediaPlaybackController = MediaPlaybackController(
                requireActivity(),
                activeControls!!,
                MediaSessionHolder.getInstance().mediaController
            )
            activeControls!!.playbackControlsListener = this
            activeControls!!.visualSeekControlListener = this
            activeControls!!.recordButtonPresenter = (
                RecordButtonPresenter(recordingModel, activity)
            )
            activeControls!!.setMediaController(mediaPlaybackController!!)
            // Requires the audio model that onStart built; the assertion throws if onStart never
            // ran.
            activeControls!!.audioModel = audioModel!!
            activeControls!!.audioTrackPresenter = (
                    AudioTrackPresenter(
                        (AppManager.appComponent as AppComponentImpl).getClientConfig(),
                        (AppManager.appComponent as AppComponentImpl).getLocalizedStrings()
            ))
            // Both fades share one listener, which receives the end of either animation.
            val listener = FadeAnimationListener(this)
            fadeInAnimation = AnimationUtils.loadAnimation(activity, R.anim.fade_in)
            fadeInAnimation!!.setAnimationListener(listener)
            fadeOutAnimation = AnimationUtils.loadAnimation(activity, R.anim.fade_out)
            fadeOutAnimation!!.setAnimationListener(listener)
            // The controller connects only after every listener and presenter is attached, so its
            // first state updates find the controls fully wired.
            mediaPlaybackController!!.connect()
        }
    }

    /**
     * Read from the session each time, so it always reflects the item now playing; it throws once
     * onDestroyView has cleared mediaSession.
     */
    val playbackData: PlaybackData?
        get() = mediaSession!!.session.playbackData

    /**
     * Registered on the global session only between onStart and onStop. A metadata update flagged
     * for the UI shows the partial-blackout message, and every metadata update refreshes the
     * active controls.
     */
    val blackoutListener: PlayerSession.Callback =
        object : PlayerSession.Callback() {
            override fun onUpdateMetadata(
                content: Channel,
                mediaSessionType: MediaSessionType,
                isUIUpdate: Boolean
            ) {
                if (isUIUpdate) {
                    // Show partial blackout message
                    ToastHelper.showMessage(
                        activity,
                        (AppManager.appComponent as AppComponentImpl)
                            .getLocalizedStrings().getString(R.string.partial_blackout_media_control)
                    )
                }
                val controls = activeControls
                controls?.updateMetadata()
            }

            override fun onPlaybackReady() {}
            override fun onPlaybackRestarted() {}
            override fun onLiveProgramChanged() {}
            override fun onPlaybackCompleted() {}
            override fun onStreamsUpdated(playableStreams: List<PlayableStream>, selectedStream: PlayableStream) {}
            override fun onSubscriptionTypeChanged(subscriptionType: SubscriptionType) {}
            override fun onMediaStatsUpdate(data: ByteArray) {}
            override fun onBufferUpdate(position: Long, bufferPosition: Long) {}
            override fun onPlaybackInterrupted() {}
            override fun onPlaylistModelUpdated(plModel: PlaylistModel, subscriptionType: SubscriptionType) {
                PreferenceStore.get(R.string.pref_config_video_diag)
            }

            override fun onPlaybackPositionUpdate(position: Long) {}
            override fun onStopped() {}
        }
    /**
     * Registered on this fragment's own session wrapper from onStart until onDestroyView, and
     * carries most of the playback flow.
     */
    val playbackEventListener: PlayerSession.Callback =
        object : PlayerSession.Callback() {
            override fun onUpdateMetadata(
                content: Channel,
                mediaSessionType: MediaSessionType,
                isUIUpdate: Boolean
            ) {
            }

            // setupControls runs first so that a controller exists. A pending stop is applied
            // next, and in the background the player is released and nothing else is done.
            override fun onPlaybackReady() {
                playbackSpinner!!.visibility = View.GONE
                setupControls()
                if (pendingStop) {
                    pausePlayback()
                }
                if (AppManager.lifecycle.state ===
                    AppLifecycle.State.BACKGROUND
                ) {
                    // the app is in the background: release the player instead
                    releasePlayer()
                    return
                }
                // Any post-roll from the previous item is dropped before one is fetched for this
                // item, and only content that PostRollController accepts as eligible gets a fetch.
                postRollModel = null
                val currentPlaybackData =
                    playbackData
                if (postRollSubscription != null) {
                    postRollSubscription!!.unsubscribe()
                    postRollSubscription = null
                }
                PostRollController()
                if (currentPlaybackData != null) {
                    val content = currentPlaybackData.content
                    if (content != null) {
                        if (!PostRollController.isEligible(content)) {
                            AppLogger.getInstance().debug(TAG,
                                "Current playing content is ineligible for post roll.")
                        } else {
                            postRollSubscription = PostRollController()
                                .fetchPostRoll(content).subscribe(
                                    PostRollAction(4, this@MobilePlaybackFragment, currentPlaybackData),
                                    PostRollError(21)
                                )
                        }
                    }
                }

                // Ends the host screen's loading state once playback is ready.
                val host = playbackHost
                if (host != null) {
                    ((host as MobilePlaybackHost).screen as PlaybackScreen).loadState.loading = false
                }
            }

            override fun onPlaybackRestarted() {}

            // A new live program is checked for parental control again. The buffer time is reset
            // so that the next buffering of the program is stamped again.
            override fun onLiveProgramChanged() {
                AppLogger.getInstance()
                    .debug(TAG, "onLiveProgramChanged")
                checkParentalControl(playbackData!!.programContent)
                activeControls!!.onProgramChanged()
                playbackStats!!.bufferTime = UNSET_VALUE.toLong()
            }

            // Live playback that has a recording refreshes that recording and continues through
            // PostRollAction. A loaded post-roll model is shown in the post-roll container.
            // Otherwise playback ends.
            override fun onPlaybackCompleted() {
                nextEpisodeButton!!.visibility = View.GONE
                nextEpisodeButton!!.setOnClickListener(null)
                val currentPlayback = MediaSessionHolder.getInstance().currentMedia
                if (isLiveContent && currentPlayback != null && currentPlayback.recording != null) {
                    val recording = currentPlayback.recording
                    RecordingUtils.refreshRecording(recording)
                        .observeOn(UiSchedulers.mainThread())
                        .subscribe(PostRollAction(3, this@MobilePlaybackFragment, recording),
                           FragmentCallback(this@MobilePlaybackFragment, 1)
                        )
                } else if (postRollModel != null) {
                    val nextEpisode =
                        playbackData
                    val callback = PostRollCallback(this@MobilePlaybackFragment,
                        nextEpisode
                    )
                    // The post-roll fragment receives the model, a record-button presenter and a
                    // callback for the finished item; exitPlayback removes it later.
                    val postRollFragmentArgs =
                        PostRollFragmentArgs()
                    val model = postRollModel!!
                    val presenter = RecordButtonPresenter(recordingModel,
                                                          activity)
                    postRollFragmentArgs.model = model
                    postRollFragmentArgs.recordButtonPresenter = presenter
                    postRollFragmentArgs.callback = callback
                    val manager = childFragmentManager
                    val transaction = manager.beginTransaction()
                    transaction.replace(R.id.post_roll_container,
                                  postRollFragmentArgs, null)
                    transaction.commit()
                } else {
                    exitPlayback()
                }
            }

            // A change of streams hides the controls without animation.
            override fun onStreamsUpdated(playableStreams: List<PlayableStream>, selectedStream: PlayableStream) {
                setControlsVisible(false, false)
            }

            override fun onSubscriptionTypeChanged(subscriptionType: SubscriptionType) {
                playbackStats!!.subscriptionType = subscriptionType
            }

            override fun onMediaStatsUpdate(data: ByteArray) {}
            override fun onBufferUpdate(position: Long, bufferPosition: Long) {}
            override fun onPlaybackInterrupted() {}
            override fun onPlaylistModelUpdated(plModel: PlaylistModel, subscriptionType: SubscriptionType) {}

            // Next-episode handling runs only when a seek overlay exists and its bubble is not
            // visible, so it pauses while the user scrubs. The presenter takes the previous shown
            // flag and returns the new one.
            override fun onPlaybackPositionUpdate(positionInMillis: Long) {
                val overlay = visualSeekOverlay
                if (overlay != null) {
                    val v = overlay.bubbleRoot
                    if (!(v != null && v.visibility == View.VISIBLE)) {
                        // check if next episode should be shown
                        nextEpisodeShown =
                                nextEpisodePresenter!!.update(positionInMillis, playbackData,
                                                              nextEpisodeButton,
                                                              nextEpisodeShown)
                        // The click listener is attached only when the button is shown and a next
                        // episode exists.
                        if (nextEpisodeShown &&
                            playbackData!!.nextEpisode != null) {
                            nextEpisodeButton!!.setOnClickListener(RecordSeriesOptionsListener(this@MobilePlaybackFragment,
                                                                                                9))
                        }
                    }
                }
            }

            // Both times return to UNSET_VALUE, so onLoadingChanged stamps them again at the next
            // load.
            override fun onStopped() {
                playbackStats!!.startTime = UNSET_VALUE.toLong()
                playbackStats!!.bufferTime = UNSET_VALUE.toLong()
            }
        }
    /**
     * Registered on the main handler in onStart. A repeated report of the same state is ignored.
     * Example: buffering at 0 s schedules the delay at 1 s and the timeout at 15 s, and a playing
     * state at 0.5 s cancels both before either fires.
     */
    val mediaCallback: MediaControllerCompat.Callback =
        object : MediaControllerCompat.Callback() {
            private var lastState: PlaybackStateCompat? = null
            override fun onPlaybackStateChanged(state: PlaybackStateCompat) {
                // Events that arrive after the fragment is detached are dropped, because the code
                // below touches views and the fragment manager.
                if (!isAdded) {
                    return
                }
                AppLogger.getInstance().debug(
                    TAG,
                    "onPlaybackStateChanged - LastState:{}, currentState:{}",
                    if (lastState != null) lastState!!.state else -1,
                    state.state
                )
                if (lastState == null ||
                    lastState!!.state != state.state) {
                    lastState = state
                    AppStateTracker.getInstance().playing =
                        lastState!!.state ==
                                PlaybackStateCompat.STATE_PLAYING
                    if (lastState!!.state ==
                        PlaybackStateCompat.STATE_BUFFERING) {
                        // The delay timer restarts on every entry into buffering, while the
                        // timeout keeps its first start. Both deliver on the main thread.
                        cancelDelaySubscription()
                        delaySubscription = Observable.
                        timer(
                            1,
                            TimeUnit.SECONDS
                        ).subscribeOn(Schedulers.newThread())
                            .observeOn(UiSchedulers.mainThread())
                            .toSingle()
                            .subscribe(
                                RefreshListener(
                                    this@MobilePlaybackFragment, 22
                                ),
                                 LogErrorAction(15)
                            )
                        if (timeoutSubscription == null) {
                            timeoutSubscription =
                                Observable
                                .timer(15, TimeUnit.SECONDS)
                                .subscribeOn(Schedulers.newThread())
                                .observeOn(UiSchedulers.mainThread())
                                .toSingle()
                                .subscribe(FragmentCallback(this@MobilePlaybackFragment, 2),
                                    TimeoutErrorAction(
                                        11
                                    )
                                )
                        }
                    } else {
                        // Any state other than buffering ends both timers and the loading state.
                        cancelDelaySubscription()
                        if (timeoutSubscription != null) {
                            timeoutSubscription!!.unsubscribe()
                        }
                        timeoutSubscription = null
                        onLoadingChanged(false)
                        if (lastState!!.state ==
                            PlaybackStateCompat.STATE_ERROR) {
                            // On an error, playback is stopped and a dialog is shown unless the
                            // fragment is detached or an active custom error handler takes over.
                            // Without extras, the dialog gets code 0 and an empty diagnostic.
                            pausePlayback()
                            val errorMessage = state.errorMessage
                            if (!StringUtils.isEmpty(errorMessage)) {
                                val message = errorMessage.toString()
                                AppLogger.getInstance().error(
                                    TAG, "could not play content due to error: {}",
                                    message
                                )
                                if (!isDetached && (!FeatureFlags.customErrorHandling() ||
                                            !(AppManager.appComponent as AppComponentImpl).errorHandler().isActive())) {
                                    val bundle = state.extras
                                    val dialog = PlaybackUtils.errorDialog(
                                        if (bundle != null) bundle.getLong("ERRORCODE") else 0L,
                                        if (bundle != null) bundle.getString("DIAGNOSTIC_CODE") else "",
                                        false
                                    )
                                    dialog.actionListener = ErrorDialogAction(this@MobilePlaybackFragment)
                                    dialog.show()
                                }
                            }
                            // Clearing the last state lets the same error state, reported again,
                            // be handled again.
                            lastState = null
                        } else if (lastState!!.state ==
                            PlaybackStateCompat.STATE_STOPPED) {
                            // remove video view when stopped
                            videoContainer!!.removeAllViews()
                        }
                    }
                }
            }
        }
    /**
     * Removed from the handler in releasePlayer.
     */
    val playbackTask = PlaybackTask(this, 0)
    /**
     * Hides the controls with animation, but only if their view is still visible when the timer
     * fires.
     */
    val hideControlsRunnable: Runnable = Runnable {
        if (activeControls!!.visibility == View.VISIBLE) {
            setControlsVisible(false, true)
        }
    }

    /**
     * The field is cleared even when the subscription had already finished, so the next buffering
     * state always starts a fresh timer.
     */
    fun cancelDelaySubscription() {
        if (delaySubscription != null && !delaySubscription!!.isUnsubscribed) {
            delaySubscription!!.unsubscribe()
        }
        delaySubscription = null
    }

    /**
     * Stops what is playing for good (details switching to another item, playback no longer
     * allowed here): the player is released and the fragment leaves playback mode.
     */
    fun stopPlayback() {
        releasePlayer()
        exitPlayback()
    }

    /**
     * Clears the unlock, so the same content is checked for parental control again next time.
     * Unlike stopPlayback, this stops the player but does not release it.
     */
    fun closeVideo() {
        val data = playbackData
        if (data != null) {
            data.unlockedContentId = ""
        }
        pausePlayback()
        exitPlayback()
    }

    /**
     * Listeners are attached only when activating and a controller exists; in every other case
     * both areas are cleared, so no tap reaches a missing controller.
     */
    fun setTapListeners(activate: Boolean) {
        if (activate && mediaPlaybackController != null) {
            rewindTapArea!!.setOnTouchListener(TapTouchListener(this,
                2))
            fastForwardTapArea!!.setOnTouchListener(
                PlaybackTouchListener(this,
                    0
                )
            )
        } else {
            fastForwardTapArea!!.setOnTouchListener(null)
            rewindTapArea!!.setOnTouchListener(null)
        }
    }

    /**
     * The restriction test uses the session's current content, not data; a protected item also
     * needs authorization.
     */
    fun isPlayable(data: ContentData?): Boolean {
        return playbackMode != PlaybackMode.IDLE &&
            data != null && (!data.isProtected() ||
            data.isAuthorized) && !ContentRules.isRestricted(playbackData!!.content)
    }

    /** Redraws the playback controls from the session's current state. */
    fun refreshUi() {
        mediaPlaybackController?.refreshPlaybackUi()
    }

    /** The session the player plays (MainObserver reads its channel content). */
    fun getPlaybackModel(): PlaybackSessionModel? = currentSession()

    /** Out of home, [content] is restricted when it may not be played there. */
    fun isOutOfHomeRestricted(content: ContentData?): Boolean =
        content != null && !MediaPlaybackHelper.isContentPlayable(content)

    /** Playback of content that became restricted ends, and the screen returns to its content. */
    fun onResumeContent() = stopPlayback()

    /** After a DMA switch: playback must stop when [content] is no longer playable here. */
    fun shouldStopPlayback(content: ContentData?): Boolean = !isPlayable(content)

    /** A click on any playback control restarts the controls' hide timer. */
    fun onControlsInteraction() = resetHideTimer()

    /** The session the app-wide player is playing, or null. */
    fun currentSession(): PlaybackSessionModel? = MediaSessionHolder.getInstance().currentMedia

    /** The play overlay: plays the stored stream again while a session is current. */
    fun playSession(sessionModel: PlaybackSessionModel?) {
        if (sessionModel != null && mediaUri != null) {
            startPlayback(mediaUri, playbackConfig)
        }
    }

    /** A playback request failed: the player is released and the fragment leaves playback mode. */
    fun handlePlaybackError() = stopPlayback()

    /**
     * Seeking is refused only while stopped or buffering; every other state, including paused and
     * error, allows it.
     */
    fun isSeekAllowed(): Boolean {
        val state = mediaController!!.playbackState.state
        return state != PlaybackStateCompat.STATE_STOPPED && state != PlaybackStateCompat.STATE_BUFFERING
    }

    /**
     * The end reason is recorded as a user close before anything else. In full screen the back
     * press is consumed: live inline-capable playback posts a PlaybackTask to the UI thread, and
     * anything else closes the video. Outside full screen it returns false so the host handles
     * back.
     */
    fun handleBackPress(): Boolean {
        AppLogger.getInstance()
            .mediaStats.setEndReason(MediaStats.EndReason.USER, "player_closed")
        if (playbackMode == PlaybackMode.FULL_SCREEN) {
            if (FeatureFlags.enableInlinePlayer &&
                playbackData != null &&
                playbackData!!.mediaType === MEDIA_TYPE.LIVE) {
                activity!!.runOnUiThread(PlaybackTask(this,
                    1))
            } else {
                closeVideo()
            }
            return true
        }
        return false
    }

    /**
     * Returning true from onDown claims the gesture, so the detector keeps receiving its later
     * events and can recognise taps and double taps.
     */
    abstract inner class PlaybackGestureListener : GestureDetector.SimpleOnGestureListener() {

        abstract fun onDoubleTapped()

        override fun onDown(e: MotionEvent): Boolean {
            return true
        }

        override fun onDoubleTap(e: MotionEvent): Boolean {
            onDoubleTapped()
            return true
        }

        /**
         * Called only after the double-tap window has passed, so a double tap never also toggles
         * the controls. Hidden controls appear only in full screen with seeking allowed, together
         * with a notice when pause is not allowed; visible controls hide with animation.
         */
        override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
            val controlsVisible = activeControls != null && activeControls!!.visibility == View.VISIBLE
            val fullScreen = playbackMode == PlaybackMode.FULL_SCREEN
            if (!controlsVisible && isSeekAllowed() && fullScreen) {
                setControlsVisible(true, false)
                if (!mediaPlaybackController!!.canPause()) {
                    ToastHelper.show(
                        activity!!.applicationContext,
                        (AppManager.appComponent as AppComponentImpl).getLocalizedStrings()
                            .getString(R.string.playback_control_pause_not_allowed_msg),
                        ToastHelper.Duration.SHORT
                    )
                }
            } else if (controlsVisible) {
                setControlsVisible(false, true)
            }
            return true
        }
    }

    /**
     * Does nothing when seeking is refused. When the controller cannot rewind, a notice is shown;
     * otherwise, if the session is not busy, it seeks back, restarts the hide timer and shows only
     * the rewind indicator when the full controls are not on screen.
     */
    inner class MobilePlaybackFragmentRewindTapListener : PlaybackGestureListener() {

        override fun onDoubleTapped() {
            val fragment = this@MobilePlaybackFragment
            if (!fragment.isSeekAllowed()) {
                return
            }
            if (!fragment.mediaPlaybackController!!.canRewind()) {
                showSeekNotAllowed(fragment, true)
            } else if (fragment.activeControls != null && !isSessionBusy()) {
                fragment.activeControls!!.seekBackward()
                fragment.resetHideTimer()
                if (fragment.activeControls!!.visibility != View.VISIBLE
                    || fragment.activeControls!!.isOverlayOnlyVisible()
                ) {
                    showSeekControls(fragment, true)
                }
            }
        }
    }

    /**
     * The same flow as the rewind listener, in the forward direction.
     */
    inner class FastForwardTapListener : PlaybackGestureListener() {

        override fun onDoubleTapped() {
            val fragment = this@MobilePlaybackFragment
            if (!fragment.isSeekAllowed()) {
                return
            }
            if (!fragment.mediaPlaybackController!!.canFastForward()) {
                showSeekNotAllowed(fragment, false)
            } else if (fragment.activeControls != null && !isSessionBusy()) {
                fragment.activeControls!!.seekForward()
                fragment.resetHideTimer()
                if (fragment.activeControls!!.visibility != View.VISIBLE
                    || fragment.activeControls!!.isOverlayOnlyVisible()
                ) {
                    showSeekControls(fragment, false)
                }
            }
        }
    }

    companion object {
        private const val TAG = "MobilePlaybackFragment"
        /**
         * Sentinel for statistics times that have not been stamped since the last reset.
         */
        const val UNSET_VALUE = 0

        @JvmStatic
        fun showSeekNotAllowed(fragment: MobilePlaybackFragment, isRewind: Boolean) {
            val strandBlackoutText = if (isRewind) (AppManager.appComponent as AppComponentImpl)
                .getLocalizedStrings().getString(R.string.playback_control_rw_not_allowed_msg) else (AppManager.appComponent as AppComponentImpl)
                .getLocalizedStrings().getString(R.string.playback_control_ff_not_allowed_msg)
            ToastHelper.show(
                fragment.requireActivity(), strandBlackoutText, ToastHelper.Duration.SHORT
            )
        }

        @JvmStatic
        fun showSeekControls(fragment: MobilePlaybackFragment, isRewind: Boolean) {
            // Nothing is shown while the session is busy.
            if (isSessionBusy()) {
                return
            }
            val controls = fragment.activeControls
            // show only the seek indicator of the tapped side
            controls!!.setSeekBarVisibility(false)
            controls.playBackHeaderView.visibility = View.GONE
            // INVISIBLE rather than GONE keeps the play button's space, so the seek buttons stay
            // in place and only the tapped side is visible.
            controls.playPauseBtn.visibility = View.INVISIBLE
            controls.forwardBtn.visibility =
                if (isRewind) View.INVISIBLE else View.VISIBLE
            controls.rewindBtn.visibility =
                if (isRewind) View.VISIBLE else View.INVISIBLE
            // The flag is set and the PendingAction posted directly, bypassing setControlsVisible,
            // so the eight-second timer is never queued and the two-second hide below is the only
            // one pending.
            if (!fragment.controlsVisible) {
                fragment.controlsVisible = true
                fragment.handler.post(PendingAction(fragment, false, true))
            }
            fragment.postHideControls(2000)
        }

        @JvmStatic
        fun isSessionBusy(): Boolean {
            val messageBroker = MediaSessionHolder.getInstance().session
            return messageBroker != null && messageBroker.isBusy()
        }
    }

    /** The session model now playing (the parental check result writes its status on it). */
    fun sessionModel(): PlaybackSessionModel = mediaSession!!.session.currentSession!!

    /** The handle of the player session this screen drives. */
    val sessionHandle: MediaSessionWrapper?
        get() = mediaSession

    /** The configuration the stored stream plays with. */
    val playbackConfiguration: PlaybackConfiguration?
        get() = playbackConfig

    /** The playback now starting is a start-over of a program (set before startPlayback). */
    var isStartOver = false

    /** The player's transport, through which the parental check result resumes playback. */
    val playback = PlaybackTransport()

    /**
     * Builds a new wrapper around the controller's transport controls on each call; it requires
     * the controller that onStart created.
     */
    inner class PlaybackTransport {
        fun controller(): PlaybackControls = PlaybackControls(mediaController!!.transportControls)
    }

    /**
     * Play, or play from a position (milliseconds: a seek, the transport's one command with a position, as the TV's
     * parental key handler sends it; on a live program with catch-up a seek before its buffer plays it as catch-up).
     */
    class PlaybackControls(private val controls: MediaControllerCompat.TransportControls) {
        fun play() = controls.play()

        /**
         * Only seeks; no play command is sent, so the player keeps the play or pause state it had.
         */
        fun playFrom(position: Long) {
            controls.seekTo(position)
        }
    }

    /** The parental check failed or was refused: the paused content closes, still locked. */
    fun onCheckFailed() = closeVideo()

    /** The program to play after a finished recording could not be loaded: playback ends. */
    fun onProgramLoadFailed() {
        AppLogger.getInstance().error(TAG, "could not load the program to continue the recording")
        exitPlayback()
    }

    /** Whether the session plays [content] now (the same item, by id). */
    fun isPlayingContent(content: ContentData?): Boolean {
        val playing = mediaSession?.session?.playbackData?.content
        return content != null && playing != null && playing.id == content.id
    }

    /** An alert shown over the player went away: the controls are drawn again from the session. */
    fun onDialogDismissed() = refreshUi()

    /** [handleBackPress] under the name the details screens' layout controller calls it by. */
    fun handleBackPressed(): Boolean = handleBackPress()

    /**
     * The trick-play thumbnail overlay of the session (null until the visual seek built it); the
     * controls draw a seek preview only while it exists.
     */
    val garveTixData: VisualSeekOverlay?
        get() = visualSeekOverlay

    /** The seek thumbnail preview switch the controls read while the seek bar is dragged. */
    val seekPreviewConfig = SeekPreviewConfig()

    /** The floating action button over the video (next episode), hidden while the seek bar is dragged. */
    val overlayActionView: View
        get() = nextEpisodeButton!!

    /** The content and position (milliseconds) that DeferredRunnable kind 20 restores. */
    var savedContent: ContentData? = null
    /**
     * Together with savedContent, the position that restorePlayback is later given.
     */
    var savedPosition: Long = 0L

    /**
     * Seeks back to [position] when the session still plays [content]; nothing happens for other
     * or no content. DeferredRunnable kind 20 is its only user.
     */
    fun restorePlayback(content: ContentData?, position: Long) {
        if (isPlayingContent(content)) {
            playback.controller().playFrom(position)
        }
    }

    /** A playback failed: as [handlePlaybackError]. app.lineup.ForwardingCallback kind 6 is its only user. */
    fun onPlaybackError() = handlePlaybackError()

    /**
     * The details screen's player layout this fragment plays in (its [playbackHost]), and that screen's activity
     * (dispatch5 DispatchTask kind 4 sets both when it starts playback from a details page).
     */
    var playbackHandler: com.symerex.client.connect.mobile.playback.PlaybackLayoutController?
        get() = playbackHost as com.symerex.client.connect.mobile.playback.PlaybackLayoutController?
        set(value) { playbackHost = value }
    /** The details page is also the recording callbacks ([recordingModel]) the player's record button reports to. */
    var contentActivity: app.details2.PlaybackActivity?
        get() = recordingModel as app.details2.PlaybackActivity?
        set(value) { recordingModel = value }

    /** What plays now ([mediaUri]); the retry button starts it again. */
    val playbackContent: Uri?
        get() = mediaUri

    /** Starts [uri] with the playback settings in use ([playbackConfig]). */
    fun startPlayback(uri: Uri?) = startPlayback(uri, playbackConfig)

    /**
     * The cast button of the full-screen controls (ViewClickHandler kind 16, its only user). The app
     * carries no cast support (no Cast SDK, no receiver to talk to), so the click only tells the
     * user that casting is unavailable.
     */
    fun onCastClicked() {
        // A detached fragment ignores the click without showing anything.
        val context = activity?.applicationContext ?: return
        ToastHelper.show(context, context.getString(R.string.cast_unavailable), ToastHelper.Duration.SHORT)
    }

    /** Shows (or hides) the playback controls, animated; core.profile.CallbackAdapter kind 16 is its only user. */
    fun refreshControls(visible: Boolean) {
        // Animated in both directions; showing the controls also starts the eight-second hide
        // timer.
        setControlsVisible(visible, true)
    }

    /** Redraws playback from the session's current state (ActionRunnable kind 21, its only user). */
    fun refreshPlayback() = refreshUi()

    /** Brings the playback controls back on screen (ActionRunnable kind 21, its only user). */
    fun updateControls() = setControlsVisible(true, true)
}
