/*
 * Hosts the TV playback screen. It adds a background playback fragment and a loading fragment as
 * children, builds a UIFragmentManager screen stack over them, and sends remote keys through the
 * top screen, the postroll controller and RemoteKeyHandler. The order of lifecycle calls matters.
 * onCreateView commits the children, onActivityCreated looks them up and builds the controllers,
 * onStart creates the resumer, start-over helper and login flow, onResume attaches network and
 * media-session listeners, and onPause and onStop release them. resumePlayback reads the shared
 * UserExperienceModel to choose what to play, and companion fields carry state across instances.
 */
package com.symerex.client.connect.tv

import alert.AlertDialogBase as Alert
import alert.AlertQueue as AlertManager
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.PlaybackStateCompat
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ProgressBar
import androidx.fragment.app.FragmentTransaction
import androidx.lifecycle.ViewModelProvider
import com.symerex.client.connect.core.ActivityLifeCycleActionHandler
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.BaseFragment
import com.symerex.client.connect.core.FireTVDependencyUtils
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.epg.Channel
import com.symerex.client.connect.core.featureflags.FeatureFlags
import com.symerex.client.connect.core.flow.FlowAction
import com.symerex.client.connect.core.lifecycle.LifecycleTracker
import com.symerex.client.connect.core.log.AppLogger
import com.symerex.client.connect.core.login.LoginStatus
import com.symerex.client.connect.core.media.MediaPlaybackHelper
import com.symerex.client.connect.core.media.UserExperienceModel
import com.symerex.client.connect.core.media.constants.MediaSessionType
import com.symerex.client.connect.core.recording.RecordingManager
import com.symerex.client.connect.core.trickery.DebugOverlay
import com.symerex.client.connect.core.util.ClientUtils
import com.symerex.client.connect.core.util.DeviceType
import com.symerex.client.connect.core.util.NetworkManager
import com.symerex.client.connect.core.util.tinydancer.FpsMeter
import com.symerex.client.connect.core.util.tinydancer.FpsOverlay
import com.symerex.client.connect.tv.android.WatchNextController
import com.symerex.client.connect.tv.deeplink.TVDeeplinkActionHandler
import com.symerex.client.connect.tv.notification.NotificationService
import com.symerex.client.connect.tv.profile.ProfileSelectionController
import com.symerex.client.connect.tv.settings.parental.PinChallengeFragment
import com.symerex.client.connect.tv.utils.TvSnackBar
import com.symerex.client.util.NetworkUtil
import com.symerex.client.util.StringUtils
import com.symerex.client.vending.VendingManager
import com.symerex.client.connect.core.util.rx.Debouncer
import app.alerts.EanAlertController
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.internal.disposables.DisposableHelper
import io.reactivex.rxjava3.internal.observers.ConsumerSingleObserver
import io.reactivex.rxjava3.schedulers.Schedulers
import keys.RemoteKeyHandler
import mediacontrol.MediaControllerCallback
import mediacontrol.MediaControllerHolder
import app.guide.AppUtils
import app.media.PlaybackSession as PlaybackManager
import app.player2.ContentProgress
import app.player2.StartupSupplier
import app.playback5.PlaybackHelper
import app.screens.PlaybackBaseFragment
import debug.DebugFlags
import app.playback5.BackgroundPlaybackFragment
import app.playback5.PlaybackControlsFragment
import app.media3.MediaPolicyLoader
import app.details.InfoOverlayFragment
import app.playback5.LoadingFragment
import routing.ScreenRouter
import app.content2.PlaybackChain
import app.playback5.PinDialogProvider
import quickchange.QuickChangeHandler
import playback.AdInfoTracker
import prompts.PromptController
import prompts.PrivacyPrompt
import prompts.TermsPrompt
import app.disk.LocalizedStrings
import com.symerex.client.connect.core.sequencer.tasks.initLocalizationData
import io.reactivex.rxjava3.core.Maybe
import postroll.PostrollController
import postroll.PostrollFragment
import postroll.PostrollTags
import app.media.session3.PlaybackSession
import app.screenlock.MobiAudioTrack
import app.garvetix.PlaybackStats
import app.media2.MediaStats as MediaStats2

/**
 * As the network listener, alert host, resume callback and UI action controller, this fragment
 * passes itself to the helpers it builds, so they call back into the methods below.
 */
class TvControllerFragment : BaseFragment(), ResumeCallback, NetworkManager.NetworkListener, AlertState, TvUiActionController {

    /**
     * Looked up by container id in onActivityCreated, after onCreateView committed it. Key and
     * network callbacks read it, and reading it before that setup throws because the property is
     * lateinit.
     */
    lateinit var backgroundPlaybackFragment: BackgroundPlaybackFragment
    /**
     * progressBar and snackBar are views of the host activity's layout, not of this fragment's own
     * layout; both are looked up in onActivityCreated.
     */
    lateinit var progressBar: ProgressBar
    lateinit var snackBar: TvSnackBar

    /**
     * Assigned at the end of its setup in onActivityCreated. canCommit is false from onPause until
     * onResumeFragments, which commits the transactions queued in pendingTransactions meanwhile.
     */
    lateinit var uiController: UIFragmentManager
    /**
     * Replaced on every onStart with a new in-home status subscription; onStop disposes it and
     * sets it back to null.
     */
    var inHomeStatusSubscription: Disposable? = null
    /**
     * Non-null only when the localization feature flag is on. onStart then loads localization data
     * on the io scheduler, but only while logged in.
     */
    var appSettings: LocalizedStrings? = null

    /**
     * Built by the first onStart and reused by later starts. handleDeepLink and onStop dereference
     * it with !!, so both require onStart to have run at least once.
     */
    var loginFlowController: LoginStatusChangeController? = null

    /**
     * A new MediaResumer is made on every onStart. onPause disposes its pending channel and
     * recording lookups, and resumePlayback hands the per-type resume to it.
     */
    lateinit var resumeHandler: MediaResumer

    /**
     * Rebuilt on every onStart; its resume action calls resumePlayback(true). onStop disposes its
     * subscription and unregisters its media-controller callback.
     */
    lateinit var mediaSessionHelper: StartOverController

    /**
     * Set by enterFullscreen and cleared by exitFullscreen, on Fire TV only. While it is true,
     * both onKeyDown overloads and onKeyUp return true, so every key is swallowed.
     */
    var keysBlocked: Boolean = false

    /**
     * Registered as an observer of this fragment's own lifecycle at the end of onActivityCreated.
     */
    lateinit var lifecycleHandler: ActivityLifeCycleActionHandler

    /**
     * Built in onActivityCreated with the screen stack and the login controller; handleDeepLink
     * uses it with !!.
     */
    var deepLinkHandler: TVDeeplinkActionHandler? = null

    /**
     * Created empty in onActivityCreated. onResume fills in a fresh callback and controller, and
     * onPause unregisters that callback.
     */
    var mediaControllerHolder: MediaControllerHolder? = null

    /**
     * The last handler a key reaches when the top screen neither handles it nor turns key handling
     * off.
     */
    var keyEventHandler: RemoteKeyHandler? = null

    val deviceInfo = AppManager.dependencies.deviceProfile()

    /**
     * The WatchNextController made in onStart while lifecycleBound is false; onDestroy removes its
     * login and app-lifecycle listeners.
     */
    var appLifecycleObserver: WatchNextController? = null

    /**
     * Holds the last content, its position and the playback mode. The same object is installed in
     * the PlaybackManager singleton, so playback code and this fragment read and write one model.
     */
    var userExperienceModel: UserExperienceModel

    /**
     * Runs when the object is constructed, so each new instance installs a fresh, empty model in
     * the singleton and replaces any earlier one.
     */
    init {
        val playbackManager = PlaybackManager.getInstance()
        val model = UserExperienceModel()
        playbackManager.experienceModel = model
        userExperienceModel = model
    }

    /**
     * Set by onResumeFragments when a deep link returns a PLAY action. resumePlayback then skips
     * resuming once and clears it, and onStop also clears it.
     */
    var playingDeepLink = false
    /**
     * False until onResumeFragments finishes and again after onStop. handleDeepLink passes it to
     * the router before onResumeFragments sets it, so the first resume after a start routes with
     * false.
     */
    var resumeReady = false
    var resumePending = false

    /**
     * Set while a channel picked by number waits to be tuned; cleared when a channel change
     * starts or a PIN check restarts playback.
     */
    @JvmField
    var pendingFlag = false

    /**
     * Only onProgramUpdated acts: when main media starts, an open info overlay is closed. The
     * listener is registered in onStart and removed in onStop.
     */
    val playbackListener: PlaybackSession.SessionCallback = object : PlaybackSession.SessionCallback {
        override fun onProgramUpdated(program: Channel, actionSource: MediaSessionType, switchToFullScreenMode: Boolean) {
            // Only a switch to full screen that comes from the main session closes the overlay.
            // Other sources, or an update without the switch, leave the overlay as it is.
            if (switchToFullScreenMode && actionSource == MediaSessionType.MAIN) {
                val controller = uiController
                if (controller.currentFragment is InfoOverlayFragment) {
                    controller.dismissOverlay(true)
                }
            }
        }
        // The remaining callbacks are required by the interface and do nothing here.
        override fun onTracksChanged(audioTracks: List<MobiAudioTrack>, selectedTrack: MobiAudioTrack) {}
        override fun onPositionChanged(currentPosition: Long) {}
        override fun onCatchupCompleted() {}
        override fun onRelease() {}
        override fun onPrepared() {}
        override fun onStopped() {}
        override fun onBuffering(percent: Int, position: Long) {}
        override fun onProgress(duration: Long, position: Long) {}
        override fun onError(errorMsg: PlaybackStats) {}
        override fun onMetadata(data: ByteArray) {}
        override fun onSeekCompleted(stats1: MediaStats2, stats2: PlaybackStats) {}
        override fun onPlaybackStarted() {}
        override fun onCompleted() {}
    }

    /**
     * Fetched once when the fragment is constructed. It is shared with the deep link handler and
     * the login flow, and onStart checks its login status.
     */
    val loginController = AppManager.dependencies.getLoginController()

    /**
     * Logs a screen view for a non-empty name; a null or empty name is only written to the debug
     * log. trackCurrentScreen calls this with the title of the visible top screen.
     */
    fun trackScreen(screenName: String?) {
        if (StringUtils.isNotEmpty(screenName)) {
            AppUtils.logScreenView(screenName)
        } else {
            AppLogger.getInstance().debug("i", "getScreenName() was not implemented for class")
        }
    }

    /**
     * Returns null, and keeps the intent, only when no profile is selected and deep linking is
     * disabled. If either one holds, the intent is cleared and the URI is routed. Requires onStart
     * (for loginFlowController) and onActivityCreated (for deepLinkHandler).
     */
    fun handleDeepLink(deepLinkUri: Uri?): FlowAction? {
        AppLogger.getInstance().debug("i", "Received deeplink: $deepLinkUri")
        if (!loginFlowController!!.profileSelectionController.model.isSelected() && !FeatureFlags.isDeepLinkingEnabled) {
            return null
        }
        // clear the intent so the same deep link is not handled again
        val currentActivity = activity
        if (currentActivity != null) {
            currentActivity.intent = null
        }
        // resumeReady tells the router whether a resume has already completed since the last stop.
        return deepLinkHandler!!.route(deepLinkUri, context, resumeReady)
    }

    /**
     * Does nothing unless the fragment is resumed and the PIN challenge is not on top. A pending
     * quick channel change comes first. Otherwise, with no stored content it resolves the initial
     * channel, and with stored content it resumes it by type. Program, channel, recording and VOD
     * are handled, and any other type plays nothing.
     */
    fun resumePlayback(playWhenReady: Boolean) {
        if (isResumed && uiController.currentFragment !is PinChallengeFragment) {
            val lastContent = userExperienceModel.channelData
            MediaPolicyLoader.loadMediaPolicy()
            // Restricted mode drops content that cannot be played. With no last-watched channel id
            // it resolves the initial channel and returns at once. Otherwise it clears the model,
            // so the no-content branch below resolves the channel.
            if (ClientUtils.isRestrictedMode() && !MediaPlaybackHelper.isContentPlayable(lastContent)) {
                if (ClientUtils.getLastWatchedChannelId().isNullOrEmpty()) {
                    PlaybackHelper(uiController, this).resolveInitialChannel(false, false)
                    return
                }
                userExperienceModel.channelData = null
            }

            // lite UX mode never resumes the previous content
            if (AppManager.dependencies.getProfileManager().isLiteUXMode()) {
                userExperienceModel.channelData = null
            }

            // A deep link that started playback in onResumeFragments takes priority over resuming.
            // Clearing the flag lets the next call resume normally. Any clearing of the model
            // above has already happened by this point.
            if (playingDeepLink) {
                AppLogger.getInstance().info("i", "Playing deep linked content")
                playingDeepLink = false
                return
            }

            AppLogger.getInstance().flush()

            // The request is cleared before it is handled, so a second resume does not replay it.
            // The quick channel change hint flag is reset so the hint can show again.
            val pendingRequest = QuickChangeHandler.pendingRequest
            if (pendingRequest != null) {
                val controller = uiController
                QuickChangeHandler.pendingRequest = null
                QuickChangeHandler.handle(pendingRequest, controller, this)
                LifecycleTracker.getInstance().flags.put("quickChannelChangeInfoShown", false)
            } else {
                val experience = userExperienceModel
                if (experience.channelData == null) {
                    PlaybackHelper(uiController, this).resolveInitialChannel(false, true)
                    // allow the quick channel change info to be shown again
                    LifecycleTracker.getInstance().flags.put("quickChannelChangeInfoShown", false)
                } else {
                    // From here the resumer's own screen and navigation are used; onStart set them
                    // to this fragment and to uiController.
                    val resumer = resumeHandler
                    val content = experience.channelData
                    val fragment = resumer.screen
                    val controller = resumer.navigation
                    if (content == null) {
                        PlaybackHelper(controller, fragment).resolveInitialChannel(false, true)
                    } else {
                        val type = content.type
                        // Programs are resumed entirely by MediaResumer, using the content and the
                        // experience model.
                        if (type == ContentData.Type.PROGRAM) {
                            resumer.resume(content, experience)
                        } else if (type == ContentData.Type.CHANNEL) {
                            val channelId = content.id
                            val position = experience.positionMs
                            // A position of -1 means no playback position was stored for the
                            // channel, so the recent or first channel is resolved instead.
                            if (position == -1L) {
                                AppLogger.getInstance().debug(
                                    "c",
                                    "Media resume: could not get last playback position for {} channel id!! Falling back recent or first channel available.",
                                    channelId
                                )
                                PlaybackHelper(controller, fragment).resolveInitialChannel(false, true)
                            } else {
                                // Full screen shows the spinner and blocks input while the program
                                // lookup runs. doFinally runs on success, on error and on dispose,
                                // so exitFullscreen is always called, even when onPause disposes
                                // the lookup.
                                fragment.enterFullscreen()
                                val epgRepository = AppManager.dependencies.getEpgRepository()
                                // Any earlier channel lookup is disposed first, so only one lookup
                                // is in flight and only one can restore the screen.
                                val previousObserver = resumer.liveSubscription
                                if (previousObserver != null) {
                                    previousObserver.dispose()
                                    resumer.liveSubscription = null
                                }
                                // the stored position is in milliseconds, the lookup takes seconds
                                val source = epgRepository.getProgramAt(position / 1000L, channelId, false)
                                    .subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                // The subscription is stored so that onPause, or the next channel
                                // resume, can dispose it.
                                resumer.liveSubscription = source.doFinally { resumer.screen.exitFullscreen() }
                                    .subscribe(
                                        { program -> resumer.playChannel(program, experience) },
                                        { error -> resumer.onChannelLookupFailed(channelId, position, error) }
                                    ) as ConsumerSingleObserver<*>
                            }
                        } else if (type == ContentData.Type.INDIVIDUAL_RECORDING) {
                            // The lookup key is the program id of the recording stored in the
                            // content.
                            val programId = content.recording.program_id
                            // The stored recording is read on the io scheduler; a missing one
                            // completes without a value.
                            resumer.resumeSubscription = Maybe.fromCallable { RecordingManager.getRecording(programId) }
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(
                                    { recording -> resumer.playRecording(content, recording, playWhenReady) },
                                    { error -> resumer.onRecordingLookupFailed(content, error) }
                                )
                        } else if (content.isVod()) {
                            // A VOD item starts through PlaybackHelper, and autoResume follows
                            // playWhenReady; the start-over helper's resume action passes true.
                            val request = ContentProgress(content)
                            request.autoResume = playWhenReady
                            PlaybackHelper(controller, fragment).startPlayback(request)
                        }
                    }
                }
            }
        }
    }

    /** Redraws the controller's screen (once MediaResumer has resumed the media). */
    fun refreshView() {
        view?.invalidate()
    }

    /**
     * Undoes enterFullscreen. It hides the spinner and, on Fire TV, unblocks keys; elsewhere it
     * clears FLAG_NOT_FOCUSABLE so the window takes key input again. The isAdded check avoids
     * requireActivity, which throws when the fragment is detached.
     */
    fun exitFullscreen() {
        progressBar.visibility = View.INVISIBLE
        if (AppManager.getDeviceType() == DeviceType.FIRE_TV) {
            keysBlocked = false
        } else if (isAdded) {
            requireActivity().window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
        }
    }

    fun showProgress() {
        progressBar.visibility = View.VISIBLE
    }

    fun hideProgress() {
        progressBar.visibility = View.INVISIBLE
    }

    /** Shows the progress spinner when [show] is true, else hides it. */
    fun showProgress(show: Boolean) {
        if (show) showProgress() else hideProgress()
    }

    /**
     * Blocks input while content loads. Fire TV uses keysBlocked; other devices make the window
     * not focusable, so it gets no key events. In both cases the spinner is shown.
     */
    fun enterFullscreen() {
        if (AppManager.getDeviceType() == DeviceType.FIRE_TV) {
            keysBlocked = true
        } else if (isAdded) {
            requireActivity().window.setFlags(
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
            )
        }
        this.showProgress()
    }

    /**
     * Consumes remote events before the main UI gets them.
     *
     * @return true if the event was consumed here
     */
    override fun onKeyDown(event: KeyEvent): Boolean {
        // Starting as consumed means a key arriving while keys are blocked is swallowed, and so is
        // a long press that a top screen without back navigation can't take.
        var consumed = true
        // an active EAN force tune ends with the next key event
        if (EanAlertController.forceTuned) {
            AppLogger.getInstance().debug("Key", "End of EAN - Deactivate EAN Force Tuner", event.toString())
            EanAlertController.forceTuned = false
            // Returning false lets dispatchKey go on to the overload that takes a key code, with
            // the force tune already ended.
            return false
        }

        // Every screen on the stack must be a PlaybackBaseFragment or nothing; a screen of any
        // other type makes this cast throw.
        val currentFragment = uiController.currentFragment as PlaybackBaseFragment?
        if (!keysBlocked && (!event.isLongPress || currentFragment == null || currentFragment.supportsBackNavigation())) {
            // Every key press restarts the idle timer; releases do not restart it.
            if (event.action == KeyEvent.ACTION_DOWN) {
                uiController.resetIdleTimer()
            }

            // On a back release during postroll, if the playback controls are shown and the
            // postroll has finished, the postroll screen is pushed when it has a model. The key is
            // consumed either way. If postroll is not finished, handling continues below.
            if (event.action == KeyEvent.ACTION_UP && KeyEvent.KEYCODE_BACK == event.keyCode) {
                val postroll = postrollController
                if (postroll != null) {
                    val postrollController = postroll.navigator
                    if (postrollController != null) {
                        val shownFragment = postrollController.currentFragment
                        if (shownFragment is PlaybackControlsFragment && !shownFragment.isHidden) {
                            val message = "Handle back key for postroll - Menu is hidden. Should show? " + postroll.finished
                            val logger = AppLogger.getInstance()
                            val tag = PostrollTags.TAG
                            logger.debug(tag, message)
                            if (postroll.finished) {
                                val postrollData = postroll.model
                                if (postrollData != null) {
                                    AppLogger.getInstance().debug(tag, "Push Postroll Screen")
                                    val postrollFragment = PostrollFragment()
                                    postrollFragment.model = postrollData
                                    postroll.navigator?.pushFragment(postrollFragment, true)
                                }
                                return true
                            }
                        }
                    }
                }
            }

            // Only an added, resumed screen is asked. Its own key handler goes first when enabled;
            // otherwise presses go to seek handling and releases to default handling. Any other
            // action is not handled by the screen.
            if (currentFragment != null && currentFragment.isAdded && currentFragment.isResumed) {
                val handled = if (currentFragment.keyHandlingEnabled && currentFragment.keyHandler?.dispatch(event) == true) {
                    true
                } else if (event.action == KeyEvent.ACTION_DOWN) {
                    currentFragment.handleSeekKey(event)
                } else if (event.action == KeyEvent.ACTION_UP) {
                    currentFragment.onKeyEventDefault(event)
                } else {
                    false
                }
                if (handled) {
                    return true
                }
            }

            // Read again from uiController. If the current top screen has key handling off, the
            // key is left unconsumed and never reaches RemoteKeyHandler. Otherwise it counts as
            // consumed only when RemoteKeyHandler reports that it handled it.
            val latestFragment = uiController.currentFragment as PlaybackBaseFragment?
            if ((latestFragment != null && !latestFragment.keyHandlingEnabled) || keyEventHandler?.dispatch(event) != true) {
                consumed = false
            }
        }
        return consumed
    }

    /**
     * The order here matters. The children are made findable, then the screen controller is built
     * and assigned, then the child fragments, activity views, postroll controller and debug
     * overlay are attached. Only after that are uiController.initialize and the handlers that
     * depend on the controller set up.
     */
    @Suppress("DEPRECATION")
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The child screens that onCreateView committed are added now, so that they are found below.
        childFragmentManager.executePendingTransactions()
        AppLogger.getInstance().debug("i", "TV Controller Fragment - onActivityCreated()")
        val epgDmaManager = AppManager.dependencies.getEpgDmaManager()
        val hostActivity = requireActivity()
        val fragmentManager = childFragmentManager
        // The screens go in the activity's screen container, over this fragment's playback.
        val controller = UIFragmentManager(hostActivity, R.id.tv_screen_container)
        controller.animationsEnabled = true
        val debouncer = Debouncer { controller.onIdleTimeout() }
        controller.debouncer = debouncer
        controller.listener = this
        controller.epgDmaManager = epgDmaManager
        // This non-null cast, and the one for the playback fragment, depend on
        // executePendingTransactions above. A missing child makes the cast throw.
        val loadingFragment = fragmentManager.findFragmentById(R.id.loading_fragment) as LoadingFragment
        controller.loadingFragment = loadingFragment
        loadingFragment.uiInterface = controller
        loadingFragment.controlsInterface = this
        // The queue starts empty and commits are allowed. onPause turns commits off, and
        // onResumeFragments commits what was queued while they were off.
        controller.pendingTransactions = ArrayList()
        controller.canCommit = true
        // True only when the device model equals this string, ignoring case.
        controller.isFireTvEdition = "AFTT".equals(Build.MODEL, ignoreCase = true)
        // restart the debounced event stream: each event restarts the delay, so the idle timeout
        // runs only after the delay passes with no new event.
        debouncer.start()
        // From this point every later callback reads uiController, so none of them may run before
        // onActivityCreated.
        uiController = controller

        val playbackFragment =
            childFragmentManager.findFragmentById(R.id.background_playback_fragment) as BackgroundPlaybackFragment
        backgroundPlaybackFragment = playbackFragment
        playbackFragment.navigator = uiController
        playbackFragment.mainController = this

        // Both are looked up in the activity's layout, not in the view this fragment inflated.
        progressBar = requireActivity().findViewById(R.id.loading_progress_bar)
        snackBar = requireActivity().findViewById(R.id.snack_bar)

        // a single postroll controller is shared by all instances
        if (postrollController == null) {
            postrollController = PostrollController()
        }
        // The shared controller always points at the screen stack of the newest instance.
        postrollController!!.navigator = uiController

        val fpsMeterEnabled = java.lang.Boolean.TRUE
        DebugFlags.readFlag(R.string.codes_disable_analytics_bool)
        if (fpsMeterEnabled.equals(null)) {
            val fpsContainer: FrameLayout = requireActivity().findViewById(R.id.leakCanaryView)
            fpsContainer.visibility = View.VISIBLE
            FpsMeter.getInstance().attach(fpsContainer)
            FpsOverlay.start(context)
        }

        // The overlay starts hidden, is published through the static DebugOverlay.instance
        // (replacing any earlier one) and is added full width to its container.
        val overlayContainer = requireActivity().findViewById<ViewGroup>(R.id.debug_overlay_container)
        val debugOverlay = DebugOverlay(overlayContainer.context)
        DebugOverlay.instance = debugOverlay
        debugOverlay.visibility = View.GONE
        overlayContainer.addView(
            DebugOverlay.instance,
            LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
        )

        // DVR mode depends only on whether the activity layout contains this view. In that mode
        // the playback controls become the root screen.
        if (requireActivity().findViewById<View?>(R.id.dvr_viewer_show) != null) {
            uiController.setDvrMode(true)
            uiController.setRootFragment(PlaybackControlsFragment())
        }

        // With localization off, appSettings stays null, so onStart never loads localization data.
        if (!FeatureFlags.isLocalizationEnabled) {
            DebugFlags.readFlag(R.string.localization_dev_principal_bundle)
        } else {
            appSettings = AppManager.dependencies.getLocalizedStrings()
        }

        uiController.initialize()

        deepLinkHandler = TVDeeplinkActionHandler(
            requireActivity(),
            uiController,
            this,
            loginController,
            AppManager.dependencies.getClientConfig()
        )

        // The holder starts empty on purpose; onResume supplies the callback and the controller
        // for the current session.
        val holder = MediaControllerHolder()
        holder.callback = null
        holder.controller = null
        mediaControllerHolder = holder

        keyEventHandler = RemoteKeyHandler(this, uiController)

        // ScreenRouter.current and PlaybackChain.playbackFactory are static hooks pointing at this
        // instance. onDestroy clears ScreenRouter.current unconditionally, but clears
        // playbackFactory only while its viewState is still this fragment.
        ScreenRouter.current = PlaybackHelper(uiController, this)
        // The playback chain's PIN prompt over this screen (MobileAppManager clears that static as the playback factory)
        PlaybackChain.playbackFactory = PinDialogProvider(this, uiController)

        lifecycleHandler = ActivityLifeCycleActionHandler(lifecycle)
        lifecycle.addObserver(lifecycleHandler)
    }

    /**
     * Re-tracks the visible screen each time the recordings change, for as long as this fragment's
     * lifecycle lasts. It also starts NotificationService on every create. onDestroy clears the
     * EAN tuner only if it still points here.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ViewModelProvider(this).get(RecordingsViewModel::class.java).recordings.observe(this) { trackCurrentScreen() }

        val serviceIntent = Intent(activity, NotificationService::class.java)
        requireActivity().startService(serviceIntent)
        // An EAN alert's forced tune is posted to this screen (app.dispatch.ActionRunnable kind 1).
        EanAlertController.tuner = this
    }

    /**
     * Commits the two child fragments into containers of the inflated layout. Commits run
     * asynchronously, which is why onActivityCreated executes pending transactions before looking
     * the children up.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        AppLogger.getInstance().debug("i", "Create TV Controller Fragment view")

        val root = inflater.inflate(R.layout.fragment_controller_tv, container, false)

        val bgFragment = BackgroundPlaybackFragment()
        val playbackTransaction = childFragmentManager.beginTransaction()
        playbackTransaction.add(R.id.background_playback_fragment, bgFragment, null)
        playbackTransaction.commit()

        val loadingFragment = LoadingFragment()
        val loadingTransaction = childFragmentManager.beginTransaction()
        loadingTransaction.add(R.id.loading_fragment, loadingFragment, null)
        loadingTransaction.commit()

        return root
    }

    /**
     * Releases the static hooks this instance installed and the WatchNext listeners. Resetting
     * lifecycleBound, which happens only when an observer exists, lets the next instance's onStart
     * build a new one.
     */
    override fun onDestroy() {
        super.onDestroy()
        ScreenRouter.current = null
        if ((PlaybackChain.playbackFactory as? PinDialogProvider)?.viewState === this) PlaybackChain.playbackFactory = null
        if (EanAlertController.tuner === this) EanAlertController.tuner = null
        val observer = appLifecycleObserver
        if (observer != null) {
            val observerLoginController = observer.loginController
            if (observerLoginController != null) {
                observerLoginController.unregisterListener(observer.loginListener)
                AppManager.appLifecycle?.removeListener(observer.lifecycleCallback)
            }
            lifecycleBound = false
        }
    }

    /**
     * A release passes these checks in order, and the first match consumes it: blocked keys; a
     * back that ended a long press; a visible snack bar; a visible slugger (any key but ENTER);
     * the top screen; any other back; then RemoteKeyHandler.
     */
    override fun onKeyUp(keyCode: Int, event: KeyEvent): Boolean {
        val currentFragment = uiController.currentFragment as PlaybackBaseFragment?

        if (keysBlocked) {
            return true
        }

        // restart the ad info timer at most every five seconds
        val adInfoTracker = AdInfoTracker.getInstance()
        if (adInfoTracker.listener != null) {
            val currentTimeMillis = System.currentTimeMillis()
            // For example, with lastResetTime at 10,000 a release at 14,000 does nothing, while
            // one at 15,001 resets the tracker and stores 15,001.
            if (currentTimeMillis > adInfoTracker.lastResetTime + 5000) {
                adInfoTracker.lastResetTime = currentTimeMillis
                adInfoTracker.reset()
            }
        }

        // A back release that ends a tracked long press is swallowed, so the action already run by
        // onKeyLongPress is not followed by a short-back action.
        if (KeyEvent.KEYCODE_BACK == keyCode && (event.flags and KeyEvent.FLAG_CANCELED_LONG_PRESS) != 0) {
            return true
        }

        // Any key hides a visible snack bar. The top screen still receives the release, but its
        // result is ignored and the key is consumed.
        if (snackBar.visibility == View.VISIBLE) {
            snackBar.visibility = View.GONE
            currentFragment?.onKeyUp(event)
            return true
        }

        val playbackFragment = backgroundPlaybackFragment
        if (playbackFragment.isAdded && KeyEvent.KEYCODE_ENTER != keyCode) {
            val slugger: View? = playbackFragment.slugger
            if (slugger != null && slugger.visibility == View.VISIBLE) {
                playbackFragment.hideSlugger()
                return true
            }
        }

        if (currentFragment != null && currentFragment.onKeyUp(event)) {
            return true
        }

        // A back the top screen did not take is still consumed here, so back never reaches
        // RemoteKeyHandler.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            return true
        }

        val latestFragment = uiController.currentFragment as PlaybackBaseFragment?
        return (latestFragment == null || latestFragment.keyHandlingEnabled) && keyEventHandler?.dispatchKeyUp(keyCode, event) == true
    }

    /**
     * The resume flag is false while the playback controls are on top. With no media controller
     * nothing restarts, and the network error is hidden in either case.
     */
    override fun onNetworkConnected(connectionType: NetworkUtil.ConnectionType) {
        val playbackFragment = backgroundPlaybackFragment
        val resume = uiController.currentFragment !is PlaybackControlsFragment
        AppLogger.getInstance().debug("BackgroundPlaybackFragment", "Network connected")
        playbackFragment.hideNetworkError()
        val controller = playbackFragment.mediaController
        // restart unless the player is still playing
        if (controller != null && controller.playbackState.state != PlaybackStateCompat.STATE_PLAYING) {
            PlaybackHelper(uiController, this).restartPlayback(resume)
        }
    }

    override fun onNetworkDisconnected() {
        AppLogger.getInstance().debug("i", "Network has been disconnected.")
        val playbackFragment = backgroundPlaybackFragment
        AppLogger.getInstance().debug("BackgroundPlaybackFragment", "Network disconnected")
        playbackFragment.showNetworkTimeoutError(827, "Network disconnected")
    }

    /**
     * Disposes the resumer's in-flight channel or recording lookup; through doFinally, a disposed
     * channel lookup still exits full screen. Then it pauses the screen controller, stops network
     * callbacks, closes an info overlay and turns off commits until onResumeFragments.
     */
    override fun onPause() {
        super.onPause()
        val resumer = resumeHandler
        val channelObserver = resumer.liveSubscription
        if (channelObserver != null && !channelObserver.isDisposed) {
            channelObserver.dispose()
            resumer.liveSubscription = null
        }
        val recordingObserver = resumer.resumeSubscription
        if (recordingObserver != null && !recordingObserver.isDisposed) {
            recordingObserver.dispose()
            resumer.resumeSubscription = null
        }
        uiController.pause()
        AppManager.dependencies.getNetworkManager().removeListener(this)
        if (uiController.currentFragment is InfoOverlayFragment) {
            uiController.dismissOverlay(true)
        }
        uiController.canCommit = false

        // Unregisters the callback that onResume registered. The controller stays in the holder
        // until the next resume replaces it.
        val holder = mediaControllerHolder!!
        holder.callback?.let { holder.controller?.unregisterCallback(it) }
    }

    /**
     * Each resume builds a new callback and a new MediaControllerCompat on the current session
     * token. A null session throws at !! and is caught, which leaves holder.controller as it was.
     */
    override fun onResume() {
        super.onResume()
        AppLogger.getInstance().debug("i", "TV Controller Fragment - onResume()")
        AppManager.dependencies.getNetworkManager().addListener(this)
        uiController.resetIdleTimer()

        val holder = mediaControllerHolder!!
        val ctx = context
        val fm = childFragmentManager
        val session = PlaybackManager.getInstance().session
        holder.callback = MediaControllerCallback(fm)
        try {
            val controller = MediaControllerCompat(ctx, session!!.getMediaSessionToken())
            holder.controller = controller
            controller.registerCallback(holder.callback!!, null)
        } catch (e: Exception) {
            AppLogger.getInstance().debug("c", "Error while creating MediaControllerCompat instance" + e.message)
        }
    }

    /**
     * Every start re-creates the per-start helpers: the resumer, the start-over helper and the
     * in-home subscription. It re-registers the login listener and profile selection, and runs the
     * Watch Next setup only while lifecycleBound is false. onStop undoes most of these steps.
     */
    override fun onStart() {
        super.onStart()
        val currentFragment = uiController.currentFragment as PlaybackBaseFragment?
        if (currentFragment != null && currentFragment.isPlaybackControlsScreen()) {
            uiController.dismissOverlay(true)
        }
        // Paired with removeCallback in onStop, so the overlay-closing listener is active only
        // between start and stop.
        PlaybackManager.getInstance().session?.addCallback(playbackListener)

        val controller = uiController
        val resumer = MediaResumer()
        resumer.navigation = controller
        resumer.screen = this
        // Multiview plays its own channels: while it is on screen there is nothing to resume.
        resumer.mode = modes.ModeChecker { controller.currentFragment is com.symerex.client.connect.tv.multiview.MultiViewFragment }
        resumeHandler = resumer

        // The trailing lambda is the helper's resume action, and it always resumes with
        // playWhenReady true.
        val helper = StartOverController(
            requireActivity(),
            PlaybackManager.getInstance(),
            snackBar
        ) { resumePlayback(true) }
        mediaSessionHelper = helper
        helper.listener = StartOverController.Listener(this)
        // If the controller can't be created, the error is logged and the helper runs without one;
        // onStop's safe call then skips the unregister.
        try {
            val helperActivity = helper.activity
            val token = helper.session.session!!.getMediaSessionToken()
            val mediaController = MediaControllerCompat(helperActivity, token)
            helper.mediaController = mediaController
            mediaController.registerCallback(helper.callback, null)
        } catch (e: Exception) {
            AppLogger.getInstance().error("f", "Failed to create MediaControllerCompat with exception " + e.message)
        }

        // Every in-home change refreshes the top screen. Leaving home first shows the
        // no-out-of-home alert when the user is restricted outside the home.
        inHomeStatusSubscription = AppManager.dependencies.getProfileManager().inHomeStatusChangedPublisher
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { isInHome: Boolean ->
                val profileManager = AppManager.dependencies.getProfileManager()
                if (!isInHome && profileManager.isUserRestrictedInOOH()) {
                    profileManager.showNoOutOfHomeRightAlert()
                }
                (uiController.currentFragment as PlaybackBaseFragment?)?.onRefresh()
            }

        MediaPolicyLoader.loadMediaPolicy()
        MediaPolicyLoader.loadMediaPolicy()

        val localizedStrings = appSettings
        if (localizedStrings != null && loginController.loginStatus == LoginStatus.LoggedIn) {
            // The load runs on the io scheduler and nothing here waits for it or reads its result.
            val source = Completable.fromAction { localizedStrings.initLocalizationData() }
                .subscribeOn(Schedulers.io())
            source.subscribe()
        }

        // The login flow and its controllers are built only once per fragment; later starts reuse
        // the same objects.
        if (loginFlowController == null) {
            val profileManager = AppManager.dependencies.getProfileManager()
            val applicationContext = requireActivity().applicationContext
            val flowActivity = requireActivity()
            val flowUiController = uiController
            val playbackFragment = backgroundPlaybackFragment
            val profileSelectionController = ProfileSelectionController(
                profileManager,
                flowUiController,
                this,
                StartupSupplier(this, 2)
            )
            val promptController = PromptController(applicationContext, uiController, this, profileManager)
            val purchaseController = PurchaseController(
                VendingManager.getInstance(),
                AppManager.dependencies.getClientConfig(),
                applicationContext,
                this,
                backgroundPlaybackFragment
            )
            loginFlowController = LoginStatusChangeController(
                flowActivity,
                flowUiController,
                playbackFragment,
                profileSelectionController,
                loginController,
                promptController,
                purchaseController
            )
        }

        // Registers the listener that onStop removes. When logged in, the terms and privacy
        // prompts are checked before the UI sequence starts; when logged out, the same listener's
        // logged-out path runs at once.
        val flow = loginFlowController!!
        val loginListener = flow.loginListener
        val flowLoginController = flow.loginController
        flowLoginController.registerListener(loginListener)
        flow.profileSelectionController.onStart()
        if (flowLoginController.loginStatus == LoginStatus.LoggedIn) {
            val termsPrompt = TermsPrompt(0)
            if (termsPrompt.shouldShow()) {
                termsPrompt.show(termsPrompt.getMessage(), true)
            }
            val privacyPrompt = PrivacyPrompt(0)
            if (privacyPrompt.shouldShow()) {
                privacyPrompt.show(privacyPrompt.getMessage(), false)
            }
            flow.startUiSequence(true)
            FireTVDependencyUtils.fireTVDependencyProvider?.start()
        } else {
            loginListener.onLoggedOut()
        }

        // Runs once across instances until onDestroy resets lifecycleBound. Listeners of any
        // earlier observer are removed first, so two observers never stay registered.
        if (!lifecycleBound) {
            val previousObserver = appLifecycleObserver
            if (previousObserver != null) {
                val observerLoginController = previousObserver.loginController
                if (observerLoginController != null) {
                    observerLoginController.unregisterListener(previousObserver.loginListener)
                    AppManager.appLifecycle?.removeListener(previousObserver.lifecycleCallback)
                }
                lifecycleBound = false
            }

            val appManager = AppManager.dependencies
            val observer = WatchNextController(requireContext(), appManager)
            appLifecycleObserver = observer
            val lifecycleLoginController = appManager.getLoginController()
            // The app lifecycle must exist here, because !! throws otherwise, although onDestroy
            // tolerates it being null.
            val appLifecycle = AppManager.appLifecycle!!
            // The observer registers only when Watch Next is supported, but lifecycleBound becomes
            // true either way, so an unsupported device does not retry on every start.
            if (!observer.registered && observer.isWatchNextSupported()) {
                observer.registered = true
                observer.loginController = lifecycleLoginController
                appLifecycle.addListener(observer.lifecycleCallback)
                lifecycleLoginController.registerListener(observer.loginListener)
            }
            lifecycleBound = true
        }
    }

    /**
     * Undoes what onStart set up: the session callback, the login listener, the popup, profile
     * selection, periodic refresh, the flow's refresh subscription, the start-over helper and the
     * in-home subscription. It then clears the deep link state so the next onResumeFragments
     * decides anew.
     */
    override fun onStop() {
        super.onStop()

        val session = PlaybackManager.getInstance().session
        if (session != null) {
            session.removeCallback(playbackListener)
        }

        val flow = loginFlowController!!
        flow.loginController.unregisterListener(flow.loginListener)
        // Any popup held by the flow's playbackHelper is dismissed and dropped.
        val promptController = flow.playbackHelper
        promptController.popup?.dismiss()
        promptController.popup = null
        val selectionModel = flow.profileSelectionController.model
        selectionModel.disposable?.dispose()
        selectionModel.disposable = null
        val refresher = flow.purchaseController.vendingManager.periodicRefresher
        if (refresher != null) {
            refresher.subscription?.unsubscribe()
            refresher.logger.info("Periodic Refresher: Stopping Periodic Refresh")
            refresher.subscription = null
        }
        val flowSubscription = flow.refreshSubscription
        if (flowSubscription != null && !flowSubscription.isDisposed) {
            flow.refreshSubscription!!.dispose()
        }

        val helper = mediaSessionHelper
        val loadObserver = helper.startOverSubscription
        if (loadObserver != null) {
            loadObserver.dispose()
            helper.startOverSubscription = null
        }
        helper.mediaController?.unregisterCallback(helper.callback)

        val subscription = inHomeStatusSubscription
        if (subscription != null && !subscription.isDisposed) {
            inHomeStatusSubscription!!.dispose()
            inHomeStatusSubscription = null
        }


        playingDeepLink = false
        resumeReady = false
    }

    /**
     * Shows the alert on the current activity and returns true every time.
     */
    override fun showAlert(alert: Alert): Boolean {
        AlertManager.getInstance()
        alert.show(activity)
        return true
    }

    /**
     * Returns true when keys are blocked, when the top screen takes the key, for back and for
     * play/pause, and false for all other keys.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keysBlocked) {
            return true
        }

        val currentFragment = uiController.currentFragment as PlaybackBaseFragment?
        if (currentFragment != null && currentFragment.onKeyDown(event)) {
            return true
        }

        if (KeyEvent.KEYCODE_BACK == keyCode) {
            // needed for isLongPress() to work
            event.startTracking()
            return true
        }

        return KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE == keyCode
    }

    /**
     * A long back on a screen that supports back navigation, other than the playback controls,
     * goes to uiController.onBackLongPress. Any other long press goes to the top screen.
     */
    override fun onKeyLongPress(keyCode: Int, event: KeyEvent): Boolean {
        val currentFragment = uiController.currentFragment as PlaybackBaseFragment?
        if (currentFragment != null && KeyEvent.KEYCODE_BACK == keyCode && currentFragment.supportsBackNavigation() && currentFragment !is PlaybackControlsFragment) {
            uiController.onBackLongPress()
            return true
        }
        return currentFragment != null && currentFragment.onKeyLongPress(event)
    }

    override fun onNewIntent(intent: Intent?) {
    }

    /**
     * Commits the queued transactions in queue order, then handles a deep link from the activity's
     * intent and marks resume as ready. The queue is cleared after the loop, so no transaction is
     * committed twice.
     */
    override fun onResumeFragments() {
        // commit fragment transactions queued while the fragment was not resumed
        val controller = uiController
        controller.canCommit = true
        val queuedFragmentTransactions = controller.pendingTransactions

        if (StringUtils.hasItems(queuedFragmentTransactions)) {
            AppLogger.getInstance().debug(
                "l",
                "onResumeFragments: queued Fragment Transactions : {}",
                queuedFragmentTransactions.size
            )

            for (transaction in queuedFragmentTransactions) {
                AppLogger.getInstance()
                    .debug(
                        "l",
                        "onResumeFragments: commit the queued FragmentTransaction : {}",
                        transaction
                    )
                transaction.commit()
            }

            queuedFragmentTransactions.clear()
        }

        val currentActivity = activity
        // handleDeepLink clears the intent only when it routes it. A null result leaves the intent
        // for the next resume.
        val action: FlowAction? = if (currentActivity != null && currentActivity.intent != null) {
            handleDeepLink(requireActivity().intent.data)
        } else {
            null
        }
        // Only a PLAY action makes the next resumePlayback skip resuming.
        playingDeepLink = action != null && FlowAction.ACTION.PLAY.action == action.actionType
        resumeReady = true
    }

    override fun isOverlayShowing(): Boolean {
        val currentFragment = uiController.currentFragment
        return false
    }

    /**
     * Removes the helper overlay child fragment if it is present and records that the quick
     * channel change info was shown. resumePlayback resets that flag.
     */
    override fun dismissHelperOverlay() {
        val manager = childFragmentManager
        if (manager.findFragmentByTag("HelperOverlayFragment") != null) {
            LifecycleTracker.getInstance().flags.put("quickChannelChangeInfoShown", true)
            manager.findFragmentByTag("HelperOverlayFragment")?.let { manager.beginTransaction().remove(it).commit() }
        }
    }

    /**
     * Pauses playback through the session's transport controls and marks the background fragment
     * as no longer visible behind.
     */
    override fun onVisibleBehindCanceled() {
        AppLogger.getInstance().debug("i", "onVisibleBehindCanceled called.")
        PlaybackManager.getInstance().mediaController?.transportControls?.pause()
        backgroundPlaybackFragment.visibleBehind = false
    }

    /**
     * Sends a synthetic event down the same path as a real one. onKeyDown(event) goes first, and
     * only when that does not consume the event does the press or release overload run. Events
     * with any other action stop there.
     */
    fun dispatchKey(event: KeyEvent) {
        if (!onKeyDown(event)) {
            if (event.action == KeyEvent.ACTION_DOWN) {
                onKeyDown(event.keyCode, event)
            } else if (KeyEvent.ACTION_UP == event.action) {
                onKeyUp(event.keyCode, event)
            }
        }
    }

    /** A key press and release that a deep link or voice command sends as if from the remote. */
    fun onKeyDown(keyCode: Int) = dispatchKey(KeyEvent(KeyEvent.ACTION_DOWN, keyCode))

    /**
     * The release half of a synthetic key; showControls sends the press first and then this.
     */
    fun onKeyUp(keyCode: Int) = dispatchKey(KeyEvent(KeyEvent.ACTION_UP, keyCode))

    /** Brings up the playback controls the way the remote's [keyCode] does over the player. */
    fun showControls(keyCode: Int) {
        onKeyDown(keyCode)
        onKeyUp(keyCode)
    }

    /** Closes the playback controls (or the info overlay) when one is shown. */
    fun hideControls() = uiController.dismissOverlay(true)

    override val playbackOverlay: TvUiActionController.PlaybackOverlay by lazy { TvUiActionController.PlaybackOverlay(this) }

    /** Where a deep link's seek lands (ms), from [startSeek] until [confirmSeek]; -1 while none runs. */
    private var seekTargetMs = -1L

    /** Starts a seek from the position of what plays now. */
    fun startSeek() {
        // With no controller or playback state, the seek starts from 0 ms.
        seekTargetMs = app.media.PlaybackSession.getInstance().mediaController?.playbackState?.position ?: 0L
    }

    /** Seeks one step ([SEEK_STEP_SECONDS]) forward (direction 1) or back (-1) at once. */
    fun seek(direction: Int) {
        // For example, while playing at 30,000 ms, seek(-1) sets the target to 20,000 ms, sends it
        // and ends the seek.
        seekBy(direction, SEEK_STEP_SECONDS)
        confirmSeek()
    }

    /** Moves the pending seek by [seconds] forward (direction 1) or back (-1), never before 0. */
    fun seekBy(direction: Int, seconds: Int) {
        // A call with no seek pending first starts one from the current position. Any direction
        // that is not negative counts as forward. For example, a pending 5,000 ms with seekBy(-1,
        // 10) gives max(0, -5,000) = 0.
        if (seekTargetMs < 0L) startSeek()
        seekTargetMs = maxOf(0L, seekTargetMs + (if (direction < 0) -1L else 1L) * seconds * 1000L)
    }

    /** Sends the pending seek to the player. */
    fun confirmSeek() {
        // When no seek is pending nothing is sent. After sending, -1 ends the seek.
        if (seekTargetMs < 0L) return
        app.media.PlaybackSession.getInstance().mediaController?.transportControls?.seekTo(seekTargetMs)
        seekTargetMs = -1L
    }

    /** Records [content] (what plays now) as the record key over the player does. */
    fun record(content: com.symerex.client.connect.core.datasources.ContentData) {
        // Builds a new handler on each call, unlike recordingActions, which is created once and
        // reused.
        app.recording.series.SeriesRecordingActionHandler(requireContext(), uiController, this)
            .startSeriesRecording(content, null)
    }

    fun isLiveMode(): Boolean {
        return userExperienceModel.mode == UserExperienceModel.Mode.LIVE_MODE
    }

    /**
     * Only a visible top screen is tracked. Its title is the screen name, and an empty title is
     * only written to the debug log.
     */
    fun trackCurrentScreen() {
        val fragment = uiController.currentFragment as PlaybackBaseFragment?
        if (fragment != null && fragment.isVisible) {
            trackScreen(fragment.getTitle())
        }
    }

    companion object {
        /**
         * Shared by all instances. onStart sets it after the Watch Next setup, skips that setup
         * while it is true, and onDestroy resets it.
         */
        @JvmField
        var lifecycleBound: Boolean = false

        /**
         * Created by the first onActivityCreated. onKeyUp's back handling reads its navigator,
         * model and finished state.
         */
        @JvmField
        var postrollController: PostrollController? = null

        /** The step of one remote seek, as the phone player's skip buttons take it. */
        const val SEEK_STEP_SECONDS = 10
    }

    /** What the screens shown from here navigate with (the same controller as [uiController]). */
    val navigator: BrowseController
        get() = uiController

    /** The app's strings, as the start-over snack bar reads its messages. */
    val localizer: LocalizedStrings
        get() = AppManager.dependencies.getLocalizedStrings()
    /** The recording actions of the TV recording rows (RecordingListPresenter's buttons), as [record] makes them. */
    private val recordingActions by lazy {
        app.recording.series.SeriesRecordingActionHandler(requireContext(), uiController, this)
    }

    /**
     * This and the recording methods below pass straight to recordingActions. Its first use calls
     * requireContext, so the fragment must be attached at that moment.
     */
    fun stopRecording(content: com.symerex.client.connect.core.datasources.ContentData, callback: com.symerex.client.connect.core.recording.RecordingResultCallback) =
        recordingActions.stopRecording(content, callback)

    /** For a program airing now: [record] starts recording it now, else asks to remove its recording. */
    fun showRecordingChoice(content: com.symerex.client.connect.core.datasources.ContentData, record: Boolean, callback: com.symerex.client.connect.core.recording.RecordingResultCallback) =
        if (record) recordingActions.recordSingleProgram(content, callback) else recordingActions.showRecordDialog(content, callback)

    fun recordSingle(content: com.symerex.client.connect.core.datasources.ContentData, callback: com.symerex.client.connect.core.recording.RecordingResultCallback) =
        recordingActions.recordSingleProgram(content, callback)

    fun executeAction(content: com.symerex.client.connect.core.datasources.ContentData, completable: io.reactivex.rxjava3.core.Completable, runnableConsumer: io.reactivex.rxjava3.functions.Consumer<io.reactivex.rxjava3.functions.Action>?, onNetworkFail: io.reactivex.rxjava3.functions.Action?, callback: com.symerex.client.connect.core.recording.RecordingResultCallback?, action: Int, retryCallback: com.symerex.client.connect.core.recording.RetryCallback?) =
        recordingActions.executeAction(content, completable, runnableConsumer, onNetworkFail, callback, action, retryCallback)

    /** Told when a row's recording action completes: the screen on top is refreshed. */
    val notifier: TvControllerFragment
        get() = this

    /**
     * Invalidates the top screen's view when the top screen is a Fragment that has a view;
     * otherwise it does nothing.
     */
    fun onActionCompleted() {
        (uiController.currentFragment as? androidx.fragment.app.Fragment)?.view?.invalidate()
    }

    /**
     * deleteRecording, resetRecording, retryRecording and showOptions map to removeRecording,
     * restartRecording, recoverRecording and loadSeriesOptions, whose names differ from these.
     */
    fun deleteRecording(content: com.symerex.client.connect.core.datasources.ContentData, callback: com.symerex.client.connect.core.recording.RecordingResultCallback) =
        recordingActions.removeRecording(content, callback)

    fun resetRecording(content: com.symerex.client.connect.core.datasources.ContentData, callback: com.symerex.client.connect.core.recording.RecordingResultCallback) =
        recordingActions.restartRecording(content, callback)

    fun retryRecording(content: com.symerex.client.connect.core.datasources.ContentData, callback: com.symerex.client.connect.core.recording.RecordingResultCallback) =
        recordingActions.recoverRecording(content, callback)

    fun showOptions(content: com.symerex.client.connect.core.datasources.ContentData, callback: com.symerex.client.connect.core.recording.RecordingResultCallback) =
        recordingActions.loadSeriesOptions(content, callback)

    /** The screen as app.dispatch4.DeferredAction kind 2 (its only user) reaches it through the player host. */
    @JvmField
    val controller: TvControllerFragment = this

    /** Redraws the screen before the next request plays ([refreshView]; DeferredAction kind 2). */
    fun refresh() = refreshView()
}
