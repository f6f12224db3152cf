/*
 * Base class for TV screens that sit beside or over a playback session. It turns remote keys into
 * channel changes, playback-controls pushes, back navigation, caption toggles and series-recording
 * starts, and a factory maps category strings to concrete screens. Channel changes take two
 * phases: onKeyDown starts one for up/down keys while the screen is hidden, and onKeyUp tunes when
 * isChannelChanging is still set. The host must set uiInterface and controlsInterface through the
 * setters before onStart, which needs both to build the ChannelChangeHelper. Playback state is
 * read fresh from the PlaybackSession singleton on each call, and the refresh receiver and login
 * listener are paired across onCreate/onDestroy and onStart/onStop.
 */
package app.screens

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.support.v4.media.session.PlaybackStateCompat
import android.view.KeyEvent
import android.view.View
import androidx.fragment.app.Fragment
import app.content.ContentAvailability.hasActiveOffer
import app.dispatch.CallbackDispatcher
import app.dispatch4.Handlers
import app.dispatch4.DispatchRunnable
import app.di2.AppComponent
import app.error.ErrorDialog
import app.home.HomeFragment
import app.lineup.LineupUtils
import app.media.CaptionState
import app.media.PlaybackSession
import app.media.session3.MediaControls
import app.movies.MoviesFragment
import app.ondemand.shows.ShowsFragment
import app.pcd.tv.PcdTvFragment
import app.playback5.ChannelChangeHelper
import app.playback5.ChannelResolver
import app.playback5.PlaybackControlsFragment
import app.recording.series.ManageRecordingsFragment2
import app.recording.series.SeriesRecordingActionHandler
import app.rows.ProgressToggle
import alert.AlertBuilder
import alert.SimpleAlert
import androidx.localbroadcastmanager.content.LocalBroadcastManager as BroadcastRegistrar
import cheat.KeyEventHandler
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.epg.Channel
import com.symerex.client.connect.core.epg.EpgStateHolder
import com.symerex.client.connect.core.flow.FlowAction
import com.symerex.client.connect.core.log.AppLogger
import com.symerex.client.connect.core.log.event.payload.MediaStats
import com.symerex.client.connect.core.login.LoginController
import com.symerex.client.connect.core.login.LoginListener
import com.symerex.client.connect.core.ui.ToastHelper
import com.symerex.client.connect.core.util.ClientUtils
import com.symerex.client.connect.tv.BrowseController
import com.symerex.client.connect.tv.ResumeCallback
import com.symerex.client.connect.tv.TvControllerFragment
import com.symerex.client.connect.tv.launcher.apps.ui.AppsFragment
import com.symerex.client.connect.tv.live.LiveTvFragment
import com.symerex.client.connect.tv.multiview.MultiViewFragment
import com.symerex.client.connect.tv.settings.SettingsFragment
import com.symerex.client.connect.tv.settings.parental.TVParentalControlOverlay
import com.symerex.client.rest.data.FavoriteData
import com.symerex.client.rest.data.MediaData
import com.symerex.client.util.StringUtils
import java.util.Locale
import navigation.ContentNavigator
import network.NetworkFragment
import postroll.PostrollFragment
import service.ServiceFragment
import app.tiles.TileConfig

/**
 * Subclasses supply getTitle from UiLoadingToggle. The ProgressToggle methods show or hide the
 * loading view found in onViewCreated.
 */
abstract class PlaybackBaseFragment : Fragment(), UiLoadingToggle, ProgressToggle {

    /**
     * Set through setUiFragmentInterface. All navigation (addFragment, goBack, showRoot, showMenu)
     * goes through it, and several key paths dereference it with !!, so it must be set before
     * those keys arrive.
     */
    @JvmField
    var uiInterface: BrowseController? = null
    /**
     * Set through setControlsInterface. onKeyDown dereferences it with !! when a channel key
     * arrives while hidden. onStart needs it together with uiInterface to create
     * channelChangeHelper.
     */
    @JvmField
    var controlsInterface: TvControllerFragment? = null

    /**
     * Read by onKeyUp for play keys, to choose between an exclusive-content deep link and
     * ContentNavigator.
     */
    @JvmField
    var contentData: ContentData? = null

    /**
     * Gets the first pass at every key in onKeyUp while keyHandlingEnabled is true. A true result
     * from handleKey ends the processing there.
     */
    @JvmField
    var keyHandler: KeyEventHandler? = null
    /**
     * Created on the first showPlaybackOverlay that finds content, then reused; onDestroy disposes
     * it.
     */
    @JvmField
    var overlayController: SeriesRecordingActionHandler? = null
    /**
     * Stays null when useDefaultView is false or the layout has no loading view, and
     * showProgress/hideProgress then have no effect.
     */
    var rootView: View? = null
    /**
     * Checked in onStart: while it is false, controlsInterface.trackCurrentScreen runs on every
     * start.
     */
    @JvmField
    var isInitialized: Boolean = false
    /**
     * When false, BACK is consumed with no action and MENU is swallowed. isVisibleAndEnabled is
     * also false.
     */
    var isInputEnabled: Boolean = true
    var isActive: Boolean = true
    @JvmField
    var uiTag = "empty"


    /**
     * Resolved from AppManager when the fragment is constructed, not when it attaches.
     */
    val loginController: LoginController = AppManager.dependencies.loginController

    var retryCount = 5
    /**
     * When false, onKeyUp skips keyHandler and goes straight to its own key handling.
     */
    var keyHandlingEnabled = true


    /**
     * Bound to the main looper, so anything posted to it runs on the UI thread.
     */
    @JvmField
    val mainHandler = Handler(Looper.getMainLooper())

    @JvmField
    var flowAction: FlowAction? = null

    /** False for screens that build their own views (no default loading view). */
    var useDefaultView = true

    /**
     * Rebuilt on each onStart when both interfaces are set. While it is null, onKeyDown consumes
     * channel keys without tuning.
     */
    var channelChangeHelper: ChannelChangeHelper? = null

    /**
     * Set by onKeyDown when a change is committed and cleared by onKeyUp just before tuning, so a
     * key up without a matching start never tunes.
     */
    var isChannelChanging: Boolean = false

    var isFlagged: Boolean = false

    /**
     * Any local broadcast that matches the filter registered in onCreate calls onRefresh, which
     * does nothing unless a subclass overrides it.
     */
    val refreshReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            onRefresh()
        }
    }

    /** True for a screen shown over the player instead of in place of it; StandbyFragment (the TV standby overlay) says so. */
    open fun isOverlayFragment(): Boolean = false

    /**
     * The base answer comes from the runtime type; subclasses may override it.
     */
    open fun isPlaybackControlsScreen(): Boolean {
        return this is PlaybackControlsFragment
    }

    open fun onRefresh() {

    }

    // returns true if key event was handled
    open fun onKeyDown(event: KeyEvent): Boolean {

        val keyCode = event.keyCode

        // MEDIA_STOP is consumed here with no action. Its real handling is in onKeyUp's STOP/PAUSE
        // branch.
        if (keyCode == KeyEvent.KEYCODE_MEDIA_STOP) {
            return true
        }

        val direction = directionForKeyCode(keyCode)

        // A channel change starts only while this screen is hidden. With the screen visible,
        // channel keys fall through and the method returns false.
        if (direction != null && isHidden) {
            // Outside live mode a short toast is shown if the fragment has a context. The key is
            // consumed either way and no change starts.
            if (!controlsInterface!!.isLiveMode()) {
                if (context != null) {
                    val toastMsg = AppManager.dependencies.localizedStrings.resolveString(R.string.playback_live_not_supported_message)
                    ToastHelper.showDurationToast(requireContext(), toastMsg, ToastHelper.Duration.SHORT)
                }
                return true
            }

            // If onStart has not yet built a helper, the key is consumed and nothing tunes.
            val helper = channelChangeHelper ?: return true

            // display an Alert if the channel tuned to is currently the only Favorite channel
            if (ClientUtils.isFavoritesModeAvailable()) {
                // The last-favourite guard runs only once the EPG is loaded; before that, the
                // change goes ahead unchecked.
                val epgStateHolder = EpgStateHolder.getInstance()
                if (epgStateHolder.isLoaded) {
                    val channelId: String? = ChannelResolver.resolveCurrentChannelId(helper.uiActionHandler)
                    val component = AppManager.dependencyProvider.component as AppComponent
                    val repository = component.epgRepository
                    val activeChannel: Channel? = repository.getChannel(channelId)

                    val favoritesManager = AppManager.dependencies.favoritesManager

                    // Only favourites found in the repository with an active offer count. Example:
                    // three favourites, one without an active offer, gives size 2, so no alert.
                    val favoriteIds: List<String> = favoritesManager.favoriteChannelIds.filter { favoriteChannelId ->
                        val channelData = repository.getChannel(favoriteChannelId)?.channelData
                        if (channelData != null) hasActiveOffer(channelData.offers) else false
                    }
                    // The alert case needs exactly one usable favourite, with the current channel
                    // itself a favourite. The key is consumed and no change starts. A null channel
                    // id is checked as an empty string.
                    if (favoriteIds.size == 1 && activeChannel != null && favoritesManager.isFavoriteChannel(activeChannel.id ?: "")) {
                        val localizedStrings = AppManager.dependencies.localizedStrings
                        val removeChannelAlert: AlertBuilder = SimpleAlert.SimpleAlertBuilder().apply {
                            title = localizedStrings.resolveString(R.string.opt_favorites_remove_last_title)
                            message = localizedStrings.resolveString(R.string.opt_favorites_remove_last_msg)
                            positiveButtonTextId = R.string.dialog_ok
                            negativeButtonTextId = R.string.global_cancel
                            buttonListener = Handlers(16)
                        }
                        removeChannelAlert.showAlert()
                        return true
                    }
                }
            }


            // From here the change is committed. onKeyUp reads isChannelChanging to decide whether
            // to tune, and the static tuningInProgress is set for ChannelChangeHelper.
            isChannelChanging = true
            controlsInterface!!.pendingFlag = false
            var directionChanged = false
            // The direction counts as changed when it differs from the helper's last one. For
            // example, pressing UP and then DOWN sets directionChanged.
            if (direction != helper.direction) {
                helper.direction = direction
                directionChanged = true
            }
            ChannelChangeHelper.tuningInProgress = true
            AppLogger.getInstance().logDebug("ChannelChangeHelper", "startChannelChange direction = " + direction)

            // Work starts only when no search exists or the direction flipped. An existing search
            // is not replaced here; a runnable is attached to its subject's termination. Repeated
            // presses in the same direction during a running search start nothing new.
            if (directionChanged || helper.channelSearch == null) {
                val search = helper.channelSearch
                if (search != null) {
                    search.channelSubject?.doOnTerminate(DispatchRunnable(helper, 6))?.subscribe()
                } else {
                    ChannelChangeHelper.startChannelChange(helper)
                }
            }

            // The user-driven end reason goes to the app-wide stats and, when a session and player
            // exist, to that player's session stats.
            AppLogger.getInstance().mediaStats.setEndReason(MediaStats.EndReason.USER, "channel_changed")
            val session = PlaybackSession.getInstance().session
            if (session != null) {
                val player = session.player
                if (player != null) {
                    player.sessionStats.setEndReason(MediaStats.EndReason.USER, "channel_changed")
                }
            }
            return true
        }
        return false
    }

    // returns true if key event was handled
    open fun onKeyDownDefault(event: KeyEvent): Boolean {
        return false
    }

    // This method is just to handle the default behaviour.
    open fun onKeyUp(event: KeyEvent): Boolean {
        val logger = AppLogger.getInstance()
        val keyCode = event.keyCode
        logger.logFormatted("m", "onKeyUpEvent() keyCode == {}", keyCode)
        // The local copy lets the null check and handleKey use the same reference.
        val keyHandler = keyHandler
        if (keyHandlingEnabled && keyHandler != null &&
                keyHandler.handleKey(keyCode, event)) {
            return true
        }

        // channel keys finish a channel change started on key down
        if (directionForKeyCode(keyCode) != null) {
            if (isChannelChanging) {
                val helper = channelChangeHelper
                if (helper != null) {
                    isChannelChanging = false
                    helper.tuneToCurrentChannel()
                }
            }
            return true
        }

        when (keyCode) {

            // Select and left/right open the controls only while the screen is hidden and media is
            // playing or paused. Otherwise the method falls through and returns false.
            KeyEvent.KEYCODE_ENTER, KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_DPAD_RIGHT -> {
                if (isHidden && isPlayingOrPaused()) {
                    pushPlaybackControlsFragment2(event)
                    return true
                }
            }

            KeyEvent.KEYCODE_BACK -> {
                if (!isInputEnabled)
                    return true

                val session = PlaybackSession.getInstance().session
                // While the screen is not visible and playback is paused outside a blackout, BACK
                // opens the controls instead of navigating.
                if (isNotUserVisible() && isPaused() && session != null
                        && !session.blackoutController.isProgramBlackedOut()) {

                    pushPlaybackControlsFragment2(event)
                    return true
                } else {

                    controlsInterface?.hideProgress()

                    val uiFragmentInterface = uiInterface
                    // Without a host, BACK stays unhandled (returns false) after the warning.
                    if (uiFragmentInterface == null) {
                        AppLogger.getInstance().logWarning(javaClass.simpleName, "mUIFragmentInterface is null when KEYCODE_BACK pressed")
                        return false
                    }

                    // A hidden screen brings the root forward. A visible screen calls goBack() on
                    // an empty back stack, otherwise goBack(false) only when canHandleBack(true)
                    // agrees. The key is consumed in every case.
                    if (isHidden) {
                        uiFragmentInterface.showRoot()
                    } else {
                        if (uiFragmentInterface.backStack.size() == 0) {
                            uiFragmentInterface.goBack()
                        } else if (uiFragmentInterface.canHandleBack(true)) {
                            uiFragmentInterface.goBack(false)
                        }
                    }
                    return true
                }
            }

            KeyEvent.KEYCODE_MEDIA_PLAY, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE -> {
                // Play keys open the controls when the screen is hidden and playback is active.
                // Otherwise the outcome depends on contentData.
                if (isNotUserVisible() && isPlayingOrPaused()) {
                    pushPlaybackControlsFragment2(event)
                } else {

                    val data = contentData
                    var exclusiveMedia: MediaData? = null
                    // Exclusive media is looked up only when the feature is enabled, data is
                    // present and the fragment is attached to an activity.
                    if (LineupUtils.isExclusiveContentEnabled() && data != null && activity != null) {
                        exclusiveMedia = LineupUtils.getExclusiveMedia(data)
                    }
                    // Exclusive media opens a deep link. Content without linear media navigates,
                    // unless its refType is "series" in any letter case. Content with linear media
                    // triggers nothing, and the key is consumed in all cases.
                    if (exclusiveMedia != null) {
                        // this content is exclusive
                        AppManager.dependencies.ottDeeplinkHandler.openOttDeeplink(activity!!,
                                exclusiveMedia, contentData!!)
                    } else if (data == null || !LineupUtils.hasLinearMedia(data)) {
                        if (data != null && !"series".equals(data.refType, ignoreCase = true)) {
                            ContentNavigator.navigate(data, uiInterface, controlsInterface, true)
                        }
                    }
                }

                return true
            }

            KeyEvent.KEYCODE_MEDIA_STOP, KeyEvent.KEYCODE_MEDIA_PAUSE -> {
                if (isNotUserVisible()) {
                    // STOP and PAUSE open the controls only while the screen is not visible and
                    // the state is exactly playing. The key is always consumed.
                    if (PlaybackSession.getInstance().mediaController?.playbackState?.state == PlaybackStateCompat.STATE_PLAYING) {
                        pushPlaybackControlsFragment2(event)
                    }
                }
                return true
            }

            // When not visible, RECORD returns showPlaybackOverlay's result. When visible, it
            // falls through and returns false.
            KeyEvent.KEYCODE_MEDIA_RECORD -> {
                if (isNotUserVisible()) {
                    return showPlaybackOverlay(null)
                }
            }

            KeyEvent.KEYCODE_CAPTIONS -> {
                // Captions flip relative to CaptionState only while playing. The key is consumed
                // even when nothing changes.
                if (PlaybackSession.getInstance().mediaController?.playbackState?.state == PlaybackStateCompat.STATE_PLAYING) {
                    MediaControls.setClosedCaption(PlaybackSession.getInstance().mediaController,
                            !CaptionState.captionsEnabled)
                }
                return true
            }

            // When input is enabled and the screen is active, MENU calls showMenu and then still
            // falls through to return false.
            KeyEvent.KEYCODE_MENU -> {
                if (!isInputEnabled || !isActive) {
                    return true
                }
                uiInterface!!.showMenu()
            }
        }

        return false
    }

    open fun onLoginStateChanged(login: Boolean?) {

    }

    /**
     * Opens the playback controls for a key unless a DRM timeshift rule or a blackout toast stops
     * it first. A null uiInterface is only logged here; the later showRoot/addFragment calls use
     * !!.
     */
    fun pushPlaybackControlsFragment2(event: KeyEvent) {

        if (uiInterface == null) {
            AppLogger.getInstance().logWarning(javaClass.simpleName, "pushPlaybackControlsFragment() called when mUIFragmentInterface is null")
        }
        // With DRM enabled, a live program on a channel whose data has timeshift disabled gets a
        // long toast and no controls. Channels missing from the repository pass through.
        if (AppManager.dependencies.drmManager.isEnabled) {
            val playerState = PlaybackSession.getInstance().playerState
            var channel: Channel? = null
            val programContent = playerState?.programContent
            if (programContent != null && programContent.isLive()) {
                val component = AppManager.dependencyProvider.component as AppComponent
                channel = component.epgRepository.getChannel(programContent.program.channel_id)
            }
            if (channel != null && !channel.channelData!!.is_timeshift_enabled) {
                val localizedStrings = AppManager.dependencies.localizedStrings
                ToastHelper.showDurationToast(requireContext(), localizedStrings.resolveString(R.string.playback_startover_not_supported_error), ToastHelper.Duration.LONG)
                return
            }
        }

        if (context != null) {
            val session = PlaybackSession.getInstance().session
            // During a blackout, a key that maps to a toast shows it and stops. Other keys, such
            // as BACK, fall through and open the controls. For example, DPAD_LEFT shows the rewind
            // toast.
            if (isPlayingOrPaused() && session != null && session.blackoutController.isProgramBlackedOut()) {


                val resId: Int? = when (event.keyCode) {
                    KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE, KeyEvent.KEYCODE_MEDIA_PLAY,
                    KeyEvent.KEYCODE_MEDIA_PAUSE, KeyEvent.KEYCODE_DPAD_CENTER ->
                        R.string.blackout_ff_controls_toast

                    KeyEvent.KEYCODE_MEDIA_REWIND, KeyEvent.KEYCODE_DPAD_LEFT ->
                        R.string.blackout_rewind_controls_toast

                    KeyEvent.KEYCODE_MEDIA_FAST_FORWARD, KeyEvent.KEYCODE_DPAD_RIGHT ->
                        R.string.blackout_fastforward_controls_toast
                    else -> null
                }
                resId?.let {
                    ToastHelper.showDurationToast(requireContext(), AppManager.dependencies.localizedStrings.resolveString(it), ToastHelper.Duration.SHORT)
                    return
                }
            }
        }


        // The controls screen never stacks another copy of itself; it only brings the root forward
        // when hidden.
        if (this is PlaybackControlsFragment) {
            if (isHidden) {
                uiInterface!!.showRoot()
            }

            return

        } else {
            val detailsFrag = PlaybackControlsFragment()

            // The triggering key travels to the new controls screen as a parcelable argument under
            // "triggerKeyEvent".
            val bundle = Bundle()
            bundle.putParcelable("triggerKeyEvent", event)
            detailsFrag.arguments = bundle

            uiInterface!!.addFragment(detailsFrag, true)
        }
    }

    /**
     * Starts a series recording for what is playing now. Returns false when nothing is playing or
     * paused, there is no player state, or no content is found.
     */
    fun showPlaybackOverlay(callbacks: CallbackDispatcher?): Boolean {
        if (isPlayingOrPaused()) {
            val model = PlaybackSession.getInstance().playerState ?: return false

            // Suppressed channel content falls back to the program content, which may also be
            // null.
            var content = model.channelContent
            if (content != null && content.isSuppressed) {
                content = model.programContent
            }

            if (content != null) {
                val controller = overlayController ?: SeriesRecordingActionHandler(requireContext(), uiInterface!!, controlsInterface!!).also {
                    overlayController = it
                }
                controller.startSeriesRecording(content, callbacks)
                return true
            }
        }

        return false
    }

    open fun onResumeContent() {
    }

    open fun setFlowAction(flowAction: FlowAction) {
        this.flowAction = flowAction
    }

    /**
     * The parameter is cast, so a ResumeCallback that is not a TvControllerFragment throws
     * ClassCastException.
     */
    open fun setControlsInterface(callback: ResumeCallback) {
        controlsInterface = callback as TvControllerFragment
    }

    open fun setUiFragmentInterface(contentSource: ContentSource) {
        // The parameter is cast, so a ContentSource that is not a BrowseController throws
        // ClassCastException.
        uiInterface = contentSource as BrowseController
    }

    open fun shouldShowNavigation(): Boolean {
        return true
    }

    fun showNetworkErrorDialog(error: String) {
        AppLogger.getInstance().logDebug("NET003DEBUG", "showNetworkErrorDialog")
        // The dialog text is this fixed prefix followed by the given error string.
        val builder = ErrorDialog.Builder("Show network error dialog: " + error)
        builder.setContext(context)
        builder.show()
    }

    override fun showProgress() {
        rootView?.visibility = View.VISIBLE
    }

    override fun hideProgress() {
        rootView?.visibility = View.GONE
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val filter = IntentFilter()
        filter.addAction("com.symerex.mobiconnect.REFRESH_ON_BLACKED_OUT_RECORDING_DELETED")
        // Registered with the local broadcast manager, so only broadcasts sent inside this app's
        // process reach refreshReceiver.
        BroadcastRegistrar.getInstance(requireContext()).registerReceiver(refreshReceiver, filter)
    }

    override fun onDestroy() {
        // Unregistered before super.onDestroy. requireContext throws if the fragment is no longer
        // attached by this point.
        BroadcastRegistrar.getInstance(requireContext()).unregisterReceiver(refreshReceiver)
        super.onDestroy()
        overlayController?.dispose()
        AppLogger.getInstance().contentLogger.updateContentData(null)
    }

    override fun onStart() {
        super.onStart()

        val uiFragmentInterface = uiInterface
        if (uiFragmentInterface == null) {
            AppLogger.getInstance().logWarning(javaClass.simpleName, "onStart() called when mUIFragmentInterface is null")
        } else {
            uiFragmentInterface.isNavigationBlocked = false
            uiFragmentInterface.refresh()

            // Runs only when a host is set, and dereferences controlsInterface with !! on that
            // path.
            if (!isInitialized) {
                controlsInterface!!.trackCurrentScreen()
            }
        }

        // Registered on every start and removed in onStop, so login callbacks arrive only while
        // the fragment is started.
        loginController.registerListener(loginListener)

        // A fresh helper replaces the earlier one on each start, so direction and search held by
        // the earlier helper are no longer consulted.
        if (controlsInterface != null && uiInterface != null) {
            channelChangeHelper = ChannelChangeHelper(controlsInterface!!, uiInterface!!)
        }
    }

    override fun onStop() {
        super.onStop()
        loginController.unregisterListener(loginListener)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Screens with views of their own (useDefaultView false) have no loading view to find.
        if (!useDefaultView) return
        // Only the loading view is looked up; a layout without R.id.loading leaves rootView null.
        rootView = view.findViewById(R.id.loading)
    }

    open val isVisibleAndEnabled: Boolean
        get() = isInputEnabled && isActive

    open fun supportsBackNavigation(): Boolean {
        return true
    }

    // Returns  true if key event was handled
    open fun handleSeekKey(event: KeyEvent): Boolean {
        val keyCode = event.keyCode
        when (keyCode) {
            KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_MEDIA_FAST_FORWARD, KeyEvent.KEYCODE_MEDIA_REWIND -> {
                if (isNotUserVisible() && isPlayingOrPaused()) {
                    pushPlaybackControlsFragment2(event)
                }
            }
        }
        return false
    }

    open fun onKeyEventDefault(event: KeyEvent): Boolean {
        return false
    }

    /**
     * Maps the two login callbacks to onLoginStateChanged(true) and onLoginStateChanged(false)
     * while registered between onStart and onStop.
     */
    val loginListener: LoginListener = object : LoginListener {
        override fun onLoggedIn() {
            onLoginStateChanged(true)
        }

        override fun onLoggedOut() {
            onLoginStateChanged(false)
        }
    }

    /**
     * The loading indicator is forwarded to the controller. Nothing happens when controlsInterface
     * is null.
     */
    fun setLoadingVisible(visible: Boolean) {
        if (controlsInterface != null) {
            if (visible) {
                controlsInterface!!.showProgress()
            } else {
                controlsInterface!!.hideProgress()
            }
        }
    }

    fun openNetworkDetails(contentData: ContentData) {
        // The "network" category gives a PcdTvFragment or a NetworkFragment, depending on
        // ClientUtils.isPcdScreenApiEnabled.
        val networkDetailsFragment = PlaybackBaseFragment.createForCategory("network")
        val arguments = Bundle()
        arguments.putString("source_content_type", contentData.type.toString().lowercase(Locale.getDefault()))
        arguments.putString("network", contentData.network)
        arguments.putString("network_title", contentData.networkTitle)
        val tile = contentData.tile
        // A trailing ".json" is stripped, so "net_a.json" becomes "net_a". The argument is added
        // only when a tile exists and the result is non-empty.
        val childScreenConfig = tile?.getExtendedProperty("screen_configuration")
                ?.replace("\\.json$".toRegex(), "") ?: ""
        if (tile != null && StringUtils.isNotEmpty(childScreenConfig)) {
            arguments.putString("child_screen_config", childScreenConfig)
        }
        networkDetailsFragment.arguments = arguments

        val uiInterface = uiInterface
        uiInterface!!.addFragment(networkDetailsFragment, true)
    }

    fun openServiceDetails(tileConfig: TileConfig) {
        val networkDetailsFragment = PlaybackBaseFragment.createForCategory("service")
        val arguments = Bundle()
        // Offer ids are joined with commas, so ids "a" and "b" give "a,b".
        arguments.putString("service_offer_ids", StringUtils.join(",", *tileConfig.offerIds))
        arguments.putString("service_title", tileConfig.name)
        arguments.putString("service_ref_id", tileConfig.refId)

        val childScreenConfig = tileConfig.screenConfiguration
        if (StringUtils.isNotEmpty(childScreenConfig)) {
            arguments.putString("child_screen_config", childScreenConfig)
        }

        networkDetailsFragment.arguments = arguments

        val uiInterface = uiInterface
        uiInterface!!.addFragment(networkDetailsFragment, true)
    }

    /**
     * True when the fragment is hidden or its userVisibleHint is false.
     */
    fun isNotUserVisible(): Boolean {
        return isHidden || !userVisibleHint
    }


    companion object {
        const val DEFAULT_FLAG = 0

        @JvmStatic
        fun createForCategory(category: String?): PlaybackBaseFragment {
            val fragment: PlaybackBaseFragment
            when {
                "live".equals(category, ignoreCase = true) -> {
                    fragment = LiveTvFragment()
                }
                "catch_up".equals(category, ignoreCase = true) -> {
                    fragment = LiveTvFragment()
                }
                "network".equals(category, ignoreCase = true) -> {
                    // "network" and "home" depend on the PCD screen flag. "sports" and "tivoplus"
                    // always give a PcdTvFragment tagged with its source menu.
                    fragment = if (ClientUtils.isPcdScreenApiEnabled()) {
                        PcdTvFragment()
                    } else {
                        NetworkFragment()
                    }
                }
                "movies_all".equals(category, ignoreCase = true) -> {
                    fragment = MoviesFragment()
                }
                "tv_all".equals(category, ignoreCase = true) -> {
                    fragment = ShowsFragment()
                }
                "settings".equals(category, ignoreCase = true) -> {
                    fragment = SettingsFragment()
                }
                "profile".equals(category, ignoreCase = true) -> {
                    fragment = ManageRecordingsFragment2()
                }
                "service".equals(category, ignoreCase = true) -> {
                    fragment = ServiceFragment()
                }
                "home".equals(category, ignoreCase = true) -> {
                    fragment = if (ClientUtils.isPcdScreenApiEnabled()) {
                        createWithSource(category)
                    } else {
                        HomeFragment()
                    }
                }
                "post_roll".equals(category, ignoreCase = true) -> {
                    fragment = PostrollFragment()
                }
                "apps".equals(category, ignoreCase = true) -> {
                    fragment = AppsFragment()
                }
                "sports".equals(category, ignoreCase = true) -> {
                    fragment = createWithSource(category)
                }
                "tivoplus".equals(category, ignoreCase = true) -> {
                    fragment = createWithSource(category)
                }
                "multiview".equals(category, ignoreCase = true) -> {
                    fragment = MultiViewFragment()
                }

                else -> {
                    throw IllegalArgumentException("No UI for category:$category. Did you forget to map a category to a Fragment?")
                }
            }

            // Existing arguments, such as source_menu from createWithSource, are copied so adding
            // uitag keeps them.
            val arguments: Bundle = if (fragment.arguments == null) {
                Bundle()
            } else {
                Bundle(fragment.arguments)
            }

            // "search" and "signin" cannot match here, since the first when throws for them. Other
            // categories get "empty": "Live" gives "live", while "movies_all" gives "empty".
            val uiTag = when {
                "live".equals(category, ignoreCase = true) -> "live"
                "catch_up".equals(category, ignoreCase = true) -> "catch_up"
                "home".equals(category, ignoreCase = true) -> "home"
                "search".equals(category, ignoreCase = true) -> "search"
                "settings".equals(category, ignoreCase = true) -> "settings"
                "signin".equals(category, ignoreCase = true) -> "signin"
                "apps".equals(category, ignoreCase = true) -> "apps"
                else -> "empty"
            }
            arguments.putString("uitag", uiTag)

            fragment.arguments = arguments
            return fragment
        }

        // Converts remote control keys into channel directions
        @JvmStatic
        fun directionForKeyCode(keyCode: Int): TVParentalControlOverlay.ChannelChangeDirection? {
            // Up, page-up and channel-up map to UP; their down forms map to DOWN. Any other key
            // gives null, which the key handlers read as "not a channel key".
            return when (keyCode) {
                KeyEvent.KEYCODE_DPAD_UP,
                KeyEvent.KEYCODE_PAGE_UP,
                KeyEvent.KEYCODE_CHANNEL_UP -> TVParentalControlOverlay.ChannelChangeDirection.DIRECTION_UP

                KeyEvent.KEYCODE_DPAD_DOWN,
                KeyEvent.KEYCODE_PAGE_DOWN,
                KeyEvent.KEYCODE_CHANNEL_DOWN -> TVParentalControlOverlay.ChannelChangeDirection.DIRECTION_DOWN
                else -> null
            }
        }

        @JvmStatic
        fun isPaused(): Boolean {
            // A missing controller or playback state compares unequal, so the result is false.
            val mediaController = PlaybackSession.getInstance().mediaController

            return mediaController?.playbackState?.state == PlaybackStateCompat.STATE_PAUSED
        }

        @JvmStatic
        fun isPlayingOrPaused(): Boolean {
            // Both states are false when there is no controller, so no key path treats a missing
            // session as active playback.
            val state = PlaybackSession.getInstance().mediaController?.playbackState?.state
            return  state == PlaybackStateCompat.STATE_PLAYING || state == PlaybackStateCompat.STATE_PAUSED
        }


        @JvmStatic
        fun createWithSource(category: String?): PcdTvFragment {
            val fragment = PcdTvFragment()
            // A new fragment normally has no arguments, so a fresh bundle is used, and source_menu
            // may be null.
            var args = fragment.arguments ?: Bundle()

            args.putString("source_menu", category)

            fragment.arguments = args

            return fragment
        }
    }

    /** A long press the TV main screen hands to the current screen; @return whether it was handled */
    open fun onKeyLongPress(event: KeyEvent): Boolean = false

    /** [showNetworkErrorDialog], under the name the details observer calls it by. */
    fun showNetworkError(error: String) = showNetworkErrorDialog(error)

    /** The session that plays now, if any. */
    val playbackSession
        get() = PlaybackSession.getInstance().session

    /**
     * Whether the phone host shows its action bar, bottom navigation and mini player while this
     * screen is up; a screen that covers the whole window (SignUpFragment) clears them in onCreate.
     */
    var showActionBar = true
    var showBottomNavigation = true
    var showMiniPlayer = true

    /** The playback this TV screen sits on, as PinChallengeFragment.onKeyUp (its only user) asks it. */
    val playbackHost: PlaybackHost
        get() = PlaybackHost()

    /**
     * The TV playback state a PIN screen's keys depend on: whether the session plays, and whether
     * a sign-in is under way (the app is not logged in yet).
     */
    class PlaybackHost {
        // True only for the exact playing state; paused or buffering gives false.
        fun isPlaying(): Boolean =
            PlaybackSession.getInstance().mediaController?.playbackState?.state == PlaybackStateCompat.STATE_PLAYING

        // True whenever the login status is anything other than LoggedIn.
        val loginListener: Boolean
            get() = AppManager.dependencies.loginController.loginStatus != com.symerex.client.connect.core.login.LoginStatus.LoggedIn
    }
}
