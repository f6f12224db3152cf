/*
 * Turns deep-link commands into TV screen navigation and playback control. Navigation members
 * build fragments and hand them to the BrowseController; showMenuFragment first clears its back
 * stack. Most playback members go through invokeWithController, which needs both a media
 * controller and loaded content from the shared media session. Many of them then simulate remote
 * key presses on the TvControllerFragment through Rx Completables timed on the main thread.
 * Content lookups load on the IO scheduler and show their result or error on the main thread.
 * route maps a link's target to one of these members and shows an error toast when that member
 * returns false.
 */
package com.symerex.client.connect.tv.deeplink

import account.AccountFragment
import android.app.Activity
import android.content.Context
import android.media.AudioManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.PlaybackStateCompat
import android.view.KeyEvent
import androidx.fragment.app.FragmentActivity
import app.media.session3.MediaControls as ClosedCaptions
import catalog.CatalogQuery
import com.hay.tv.platform.R
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.datasources.ContentDataMapper
import com.symerex.client.connect.core.epg.fromChannel
import com.symerex.client.connect.core.deeplink.DeeplinkActionHandler
import com.symerex.client.connect.core.deeplink.DeeplinkPlayableContentProvider
import com.symerex.client.connect.core.epg.EpgStateHolder as LiveFilterStore
import com.symerex.client.connect.core.featureflags.FeatureFlags
import com.symerex.client.connect.core.flow.FlowAction
import com.symerex.client.connect.core.log.AppLogger
import com.symerex.client.connect.core.login.LoginController
import com.symerex.client.connect.core.login.LoginStatus
import com.symerex.client.connect.core.ondemand.SearchRequest
import com.symerex.client.connect.core.recording.QuotaType
import com.symerex.client.connect.core.recording.RecordingManager
import com.symerex.client.connect.core.recording.RecordingUtils
import com.symerex.client.connect.core.ui.ToastHelper
import com.symerex.client.connect.core.util.ContentLoader
import com.symerex.client.connect.core.util.DeeplinkParams
import com.symerex.client.connect.core.util.QueryFormatter
import com.symerex.client.connect.core.util.clientconfig.ClientConfig
import com.symerex.client.connect.tv.BrowseController
import com.symerex.client.connect.tv.TvControllerFragment
import com.symerex.client.connect.tv.TvUiActionController
import com.symerex.client.connect.tv.live.LiveTvFragment as LiveGuideFragment
import app.screens.PlaybackBaseFragment
import com.symerex.client.connect.tv.modules.ModulesFragment
import com.symerex.client.connect.tv.playback.PlaybackFragment
import com.symerex.client.connect.tv.playback.PlaybackNavigator
import com.symerex.client.connect.tv.recordings.RecentRecordingsFragment
import com.symerex.client.connect.tv.recordings.RecordingStorageFragment
import com.symerex.client.connect.tv.recordings.RecordingsFragment
import com.symerex.client.connect.tv.recordings.ScheduledRecordingsFragment
import com.symerex.client.connect.tv.recordings.SeriesRecordingsFragment
import com.symerex.client.connect.tv.search.SearchFragment
import app.recording.series.ManageRecordingsFragment2 as RecordingSettingsFragment
import com.symerex.client.util.StringUtils as CommonUtils
import dialog.MessageDialog
import launcher.PlaybackLauncher
import app.filter.FilteredLiveFragment as LiveFilterFragment
import app.media.PlaybackSession as MediaSessionHolder
import com.symerex.client.connect.tv.settings.parental.ParentalControlsFragment
import parental.PinEntryFragment
import recordingdetails.RecordingDetailsFragment
import recordingoptions.ManageRecordingFragment
import recordingoptions.RecordingActionsFragment
import rx.Completable
import rx.CompletableSubscriber
import rx.Observable
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import java.util.ArrayList
import java.util.Collections
import java.util.concurrent.TimeUnit

/**
 * Handles deeplinking functionality for the TV platform.
 *
 * It opens screens for content deeplinks and controls playback (play, pause,
 * seeking, channel changes) and system-level actions like muting.
 *
 * @property activity The activity used for context and dialogs.
 * @property mUIFragmentInterface Interface for interacting with the menu's active fragment.
 * @property uiActionHandler Handler for UI-specific actions such as the playback bar.
 * @property loginController Provides access to the user's authentication status.
 */
class TVDeeplinkActionHandler(
    activity: FragmentActivity,
    mUIFragmentInterface: BrowseController,
    uiActionHandler: TvControllerFragment,
    loginController: LoginController,
    clientConfig: ClientConfig
) : DeeplinkActionHandler {

    /**
     * Public, and used for the audio system service and as the host of the playback error dialog.
     */
    val activity = activity
    private val fragmentInterface = mUIFragmentInterface
    private val uiActionHandler = uiActionHandler
    private val loginController = loginController
    private val clientConfig = clientConfig
    /**
     * Simple class name, passed as the log tag in every AppLogger call here.
     */
    val tag = TVDeeplinkActionHandler::class.java.simpleName

    /**
     * Application context, used only for the toasts in pause, watch and showDeeplinkError.
     */
    private val context = activity.applicationContext

    /**
     * Localized string source, fetched once at construction; it resolves R.string ids for toasts
     * and catalog titles.
     */
    private val clientDictionary =
        AppManager.dependencies.getLocalizedStrings()

    /** Subscription of the repeating channel key sequence started by [startChannelSurfing]. */
    private var subscription: Subscription? = null

    /** Delay in milliseconds between playback key actions. */
    private val retryDelayMs: Int = 300

    /** Number of right key presses used to skip an ad. */
    private val maxRetries: Int = 15

    /** Seconds used with the repeating channel sequence in [startChannelSurfing]. */
    private val timeoutSeconds: Int = 5

    /** Repeat count for a single channel key press. */
    private val repeatCount: Int = 1

    /** Delay in milliseconds around a channel key press. */
    private val switchDelayMs: Int = 50

    private val loadingLimit: Int = 200

    /** Bundle key holding the seek duration. */
    private val durationKey: String = "duration"

    /**
     * Shared failure path that logs the message and shows the generic deeplink toast. It serves
     * the result subscriber, the invalid seek duration case and goToDetails load failures.
     */
    private val subscriptionErrorHandler: (Throwable) -> Unit = { throwable ->
        AppLogger.getInstance().error(tag, "Error showing deeplinking content: ${throwable.message}")
        showDeeplinkError()
    }

    /**
     * Each call returns a new subscriber, so every chain gets its own instance. Completion and
     * subscription are ignored, and only errors reach subscriptionErrorHandler.
     */
    private fun createResultSubscriber(): CompletableSubscriber = object : CompletableSubscriber {
        override fun onCompleted() {
        }

        override fun onError(e: Throwable) {
            subscriptionErrorHandler(e)
        }

        override fun onSubscribe(d: Subscription) {
        }
    }

    /**
     * Nothing runs until subscribed. On subscribe hideControls runs at once, and completion is
     * then held back 300 ms on the main thread. play, resume and the end of the skipAd chain use
     * it.
     */
    private fun createDelayedObservable(): Completable =
        Completable.fromAction { uiActionHandler.hideControls() }
            .delay(300L, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())

    /**
     * Seeks in the current content.
     *
     * Without a duration in [bundle] it seeks one step; with a duration it
     * seeks by that amount.
     *
     * @param direction 1 for forward, -1 for backward.
     * @param bundle Optional bundle containing [durationKey].
     */
    private fun seekFromBundle(direction: Int, bundle: Bundle?) {
        // Only -1 maps to the left key, so any other direction (0, 2, and so on) sends the right
        // key.
        val keyCode = if (direction == -1) KeyEvent.KEYCODE_DPAD_LEFT else KeyEvent.KEYCODE_DPAD_RIGHT

        // A null bundle, a missing key or a blank value takes the step branch. It shows the
        // controls if needed, calls startSeek, waits 300 ms, then calls seek(direction) once.
        if (bundle?.getString(durationKey).isNullOrBlank()) {
            createPlaybackCommand(keyCode)
                .andThen(
                    Completable.fromAction { uiActionHandler.startSeek() }
                        .delay(retryDelayMs.toLong(), TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
                )
                .andThen(Completable.fromAction { uiActionHandler.seek(direction) })
                .subscribe(createResultSubscriber())
        } else {
            // This branch runs only when the value is non-blank, so duration comes from toIntOrNull()
            // and the 0 fallback is not reached. A value that is not an integer shows the deeplink
            // error toast. For example, "30" with direction -1 calls
            // seekBy(-1, 30) and then confirmSeek().
            val rawDuration = bundle?.getString(durationKey)
            val duration = if (rawDuration.isNullOrBlank()) 0 else rawDuration.toIntOrNull()
            if (duration == null) {
                subscriptionErrorHandler(NumberFormatException("Invalid seek duration: $rawDuration"))
                return
            }
            // Delay only holds back completion, so the actions run in order. With controls not yet
            // shown: showControls at 0 ms, startSeek at 800 ms, seekBy at 1100 ms and confirmSeek
            // at 1400 ms.
            createPlaybackCommand(keyCode)
                .andThen(
                    Completable.fromAction { uiActionHandler.startSeek() }
                        .delay(retryDelayMs.toLong(), TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
                )
                .andThen(
                    Completable.fromAction { uiActionHandler.seekBy(direction, duration) }
                        .delay(retryDelayMs.toLong(), TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
                )
                .andThen(Completable.fromAction { uiActionHandler.confirmSeek() })
                .subscribe(createResultSubscriber())
        }
    }

    /**
     * Passes a flow action to the current menu fragment if it handles flow actions.
     */
    object ActionRouter {
        /**
         * JvmStatic exposes this as a static method to Java callers of the object.
         */
        @JvmStatic
        fun dispatchToFragment(mUIFragmentInterface: BrowseController, action: FlowAction): Boolean {
            // The menu is made visible before the current fragment is checked, so it stays visible
            // even when the action is not taken and false is returned.
            mUIFragmentInterface.ensureMenuVisible()
            val fragment = mUIFragmentInterface.currentFragment
            // Only a PlaybackBaseFragment on top receives the action. A false result makes route
            // show the deeplink error toast.
            if (fragment is PlaybackBaseFragment) {
                fragment.setFlowAction(action)
                return true
            }
            return false
        }
    }

    companion object {
        /**
         * Retrieves the content currently loaded in the player.
         *
         * @return The current content, or null if unavailable.
         */
        @JvmStatic
        fun getCurrentContent(): ContentData? {
            // Reads the shared session singleton, so this reflects whatever media any screen last
            // loaded, or null when none is set.
            val item = MediaSessionHolder.getInstance().getCurrentMedia()
            return item?.content
        }

        /** Checks if the player is currently in [PlaybackStateCompat.STATE_PLAYING] state. */
        @JvmStatic
        fun isPlaybackActive(): Boolean {
            val controller = MediaSessionHolder.getInstance().mediaController
            // A null controller or a null playback state both give false.
            return controller?.playbackState?.state == PlaybackStateCompat.STATE_PLAYING
        }

        /** Executes [block] using the active [MediaControllerCompat.TransportControls] if content is available. */
        @JvmStatic
        fun invokeWithController(block: (MediaControllerCompat.TransportControls) -> Boolean): Boolean {
            val mediaController = MediaSessionHolder.getInstance().mediaController
            // Without a controller or current content the block is never called and the result is
            // false. Otherwise the block's own Boolean becomes the result.
            val controller = mediaController?.transportControls ?: return false
            if (getCurrentContent() != null) {
                return block(controller)
            }
            return false
        }
    }

    /**
     * When already playing, nothing is sent. Otherwise it calls play() and hides the controls
     * after 300 ms. Whenever the block runs the result is true, so only a missing controller or
     * content yields false.
     */
    override fun resume(): Boolean = invokeWithController { controller ->
        if (isPlaybackActive()) {
            true
        } else {
            controller.play()
            createDelayedObservable().subscribe(createResultSubscriber())
            true
        }
    }

    /**
     * Creates a [Completable] that presses [keyCode], repeated [times] times,
     * with [delayMs] milliseconds around each step.
     */
    private fun createKeyPressAction(keyCode: Int, times: Int, delayMs: Int): Completable =
        Completable.fromAction { uiActionHandler.onKeyDown(keyCode) }
            .delay(delayMs.toLong(), TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
            .repeat(times.toLong())
            .andThen(
                Completable.fromAction { uiActionHandler.onKeyUp(keyCode) }
                    .delay(delayMs.toLong(), TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
            )

    /**
     * Stopping first keeps a single surfing sequence alive. Each cycle is up-key down, 50 ms,
     * up-key up, 50 ms, then a 5 s wait before resubscribing, so one channel-up about every 5.1 s.
     * It runs until stopChannelSurfing unsubscribes, and an error just ends it without a toast.
     */
    override fun startChannelSurfing() {
        stopChannelSurfing()
        subscription = createKeyPressAction(KeyEvent.KEYCODE_DPAD_UP, repeatCount, switchDelayMs)
            .delay(timeoutSeconds.toLong(), TimeUnit.SECONDS, AndroidSchedulers.mainThread())
            .repeat(Long.MAX_VALUE)
            .onErrorComplete()
            .subscribe()
    }

    /**
     * Creates a [Completable] that shows the playback controls by sending [keyCode],
     * unless the playback screen is already shown.
     */
    private fun createPlaybackCommand(keyCode: Int): Completable {
        // With the playback screen already on top, no key is sent and no 800 ms wait is added to
        // the chain.
        if (fragmentInterface.currentFragment is PlaybackFragment<*>) {
            return Completable.complete()
        }
        // Subscribed on the main thread. Completion is held 800 ms so later steps in an andThen
        // chain act after the controls appear.
        return Completable.fromAction { uiActionHandler.showControls(keyCode) }
            .subscribeOn(AndroidSchedulers.mainThread())
            .delay(800L, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
    }

    /**
     * Refused (false) for live content. For other content it shows the controls with the center
     * key and sends 15 right presses 300 ms apart. One key-up and the 300 ms hideControls step
     * follow, roughly 5.1 s after the controls appear. It returns true at once, before any press
     * happens.
     */
    override fun skipAd(): Boolean = invokeWithController { _ ->
        if (getCurrentContent()?.isLive() ?: false) {
            false
        } else {
            createPlaybackCommand(KeyEvent.KEYCODE_DPAD_CENTER)
                .andThen(createKeyPressAction(KeyEvent.KEYCODE_DPAD_RIGHT, maxRetries, retryDelayMs))
                .andThen(createDelayedObservable())
                .subscribe(createResultSubscriber())
            true
        }
    }

    /**
     * On API 23 and later it uses ADJUST_UNMUTE with flags 0, so no volume UI is shown. Older
     * versions use the deprecated setStreamMute. A null AudioManager means nothing happens.
     */
    override fun unmute() {
        val audioManager =
            activity.getSystemService(Context.AUDIO_SERVICE) as? AudioManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            audioManager?.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_UNMUTE, 0)
        } else {
            @Suppress("DEPRECATION")
            audioManager?.setStreamMute(AudioManager.STREAM_MUSIC, false)
        }
    }

    /**
     * Refused in lite UX mode. Both LoggedIn and LoggingIn are accepted, unlike
     * openRecordingSettings, which needs LoggedIn. Any other status returns false with no screen
     * change.
     */
    override fun goToAccount(): Boolean {
        if (AppManager.dependencies.getProfileManager().isLiteUXMode()) {
            return false
        }
        val status = loginController.loginStatus
        if (status == LoginStatus.LoggedIn || status == LoginStatus.LoggingIn) {
            fragmentInterface.hideMenu(true)
            // Outside home the playback overlay is hidden before the account screen is pushed.
            if (!AppManager.dependencies.getProfileManager().isUserInHome) {
                val playbackOverlay = (uiActionHandler as TvUiActionController).playbackOverlay
                // Posting makes hide run later on the overlay's handler, after this method has
                // pushed the account fragment.
                playbackOverlay.handler.post { playbackOverlay.hide() }
            }
            val accountInfo = AccountFragment()
            fragmentInterface.pushFragment(accountInfo, true)
            return true
        }
        return false
    }

    /**
     * Only for live content. It sends one down-key press with 50 ms gaps, so it steps one channel
     * down rather than jumping to a stored previous channel.
     */
    override fun previousChannel(): Boolean = invokeWithController { _ ->
        val current = getCurrentContent()
        if (current?.isLive() ?: false) {
            createKeyPressAction(KeyEvent.KEYCODE_DPAD_DOWN, repeatCount, switchDelayMs)
                .subscribe(createResultSubscriber())
            true
        } else {
            false
        }
    }

    override fun goToRecordingActions(id: String, action: FlowAction): Boolean {
        // The recording settings screen is pushed first. If that is refused (not logged in, or
        // zero quota), nothing else happens and false is returned.
        if (openRecordingSettings(action, false)) {
            // Plain recordings are tried before series recordings, and the first match of
            // whichever list is non-empty is used. findRecordings runs twice for a hit.
            val content = when {
                CommonUtils.isNotEmpty(RecordingUtils.findRecordings(id)) ->
                    ContentDataMapper.fromRecording(RecordingUtils.findRecordings(id)[0])
                CommonUtils.isNotEmpty(RecordingUtils.findSeriesRecordings(id)) ->
                    ContentDataMapper.fromSeriesRecording(RecordingUtils.findSeriesRecordings(id)[0])
                else -> null
            }
            if (content != null) {
                val fragment = RecordingActionsFragment()
                fragment.flowAction = action
                fragment.setContent(content)
                fragmentInterface.pushFragment(fragment)
                fragmentInterface.showMenu()
            } else {
                showDeeplinkError()
            }
            // True even when no recording matched and the error toast was shown, because the
            // settings screen is already open; route then shows no second error.
            return true
        }
        return false
    }

    override fun goToGuide(action: FlowAction) {
        // In lite UX mode a guide already on top is dismissed instead of reopened, so the same
        // link toggles the guide.
        if (AppManager.dependencies.getProfileManager().isLiteUXMode()) {
            if (fragmentInterface.currentFragment is LiveGuideFragment) {
                AppLogger.getInstance()
                    .debug(tag, "Hospitality Mode! Program guide is already open, dismiss it.")
                fragmentInterface.hideMenu(true)
                return
            }
        }
        // setFlowAction runs before the arguments are set. The action's bundle is merged into
        // the arguments from newInstance, and its keys overwrite equal keys.
        val fragment = PlaybackBaseFragment.createForCategory("live")
        fragment.setFlowAction(action)
        // The factory may leave arguments null, in which case a fresh Bundle is used.
        val args = fragment.arguments ?: Bundle()
        args.putAll(action.toBundle())
        fragment.arguments = args
        showMenuFragment(fragment)
    }

    override fun goToSearch(action: FlowAction) {
        showSearch(action)
    }

    override fun goToRecordings() {
        showMenuFragment(RecordingsFragment())
    }

    /**
     * Unlike invokeWithController this needs only a media controller, not loaded content.
     */
    override fun turnOffCaptions(): Boolean {
        val controller = MediaSessionHolder.getInstance().mediaController
        if (controller != null) {
            ClosedCaptions.setEnabled(controller, false)
            return true
        }
        return false
    }

    /**
     * Builds the series network catalog module with the localized network title and shows it as
     * the only screen on the stack.
     */
    override fun goToSeriesNetworks() {
        val module = ModulesFragment()
        val displayTitle = clientDictionary.getString(R.string.network)
        module.catalogQuery = CatalogQuery(displayTitle, "networks_series", "app:", emptyList(), "logo_horizontal")
        showMenuFragment(module)
    }

    /**
     * Passing true also shows the menu after the settings screen is pushed.
     */
    override fun goToRecordingSettings(action: FlowAction): Boolean = openRecordingSettings(action, true)

    /**
     * Content and program details share goToDetails, so both load the same way and differ only in
     * the type string passed on.
     */
    override fun goToContentDetails(type: String, id: String) {
        goToDetails(type, id)
    }

    override fun goToProgramDetails(type: String, id: String) {
        goToDetails(type, id)
    }

    /**
     * Requires the recordings feature flag, current content and a recordable program. Otherwise
     * false, with nothing sent.
     */
    override fun record(): Boolean = invokeWithController { _ ->
        val current = getCurrentContent()
        if (FeatureFlags.enableRecordings && current != null && RecordingUtils.isRecordable(current.program)) {
            // The controls are brought up with the center key before uiActionHandler.record runs,
            // unless the playback screen is already on top.
            createPlaybackCommand(KeyEvent.KEYCODE_DPAD_CENTER)
                .andThen(Completable.fromAction { uiActionHandler.record(current) })
                .subscribe()
            true
        } else {
            false
        }
    }

    override fun goToNewNetworkDetails(networkId: String, action: FlowAction, urlPath: String) {
        val args = Bundle()
        args.putString("network", networkId)
        // Upper-cases only the first character of each space-separated word and keeps empty words,
        // so "abc  news" becomes "Abc  News" with both spaces.
        val formattedTitle = networkId.split(" ").joinToString(" ") { word ->
            if (word.isNotEmpty()) word[0].titlecaseChar().toString() + word.substring(1) else word
        }
        args.putString("network_title", formattedTitle)
        // Any casing of "moviesall" opens the all-movies category, and every other path opens all
        // shows.
        val fragment = if (urlPath.equals("moviesall", ignoreCase = true)) {
            PlaybackBaseFragment.createForCategory("movies_all")
        } else {
            PlaybackBaseFragment.createForCategory("tv_all")
        }
        // Replaces, rather than merges into, any arguments the factory set, unlike goToGuide.
        fragment.arguments = args
        fragmentInterface.openFragment(fragment, true)
    }

    /**
     * Same dispatch as forwardNavigation and forwardSelection; all three hand the action to the
     * top PlaybackBaseFragment.
     */
    override fun forwardAction(action: FlowAction): Boolean = ActionRouter.dispatchToFragment(fragmentInterface, action)

    override fun openGuide(action: FlowAction) {
        goToGuide(action)
    }

    /**
     * Does nothing when the top fragment is not the playback screen.
     */
    override fun showPlaybackInfo() {
        val fragment = fragmentInterface.currentFragment
        if (fragment is PlaybackFragment<*>) {
            fragment.showInfo()
        }
    }

    override fun forwardNavigation(action: FlowAction): Boolean = ActionRouter.dispatchToFragment(fragmentInterface, action)

    /**
     * The settings screen is pushed first, as in goToRecordingActions. A missing recording gives
     * the error toast and false here, not true.
     */
    override fun goToRecordingDetails(id: String, action: FlowAction): Boolean {
        return if (openRecordingSettings(action, false)) {
            val recording = RecordingUtils.getRecording(id)
            if (recording != null) {
                val content = ContentDataMapper.fromRecording(recording)
                val fragment = RecordingDetailsFragment()
                fragment.flowAction = action
                fragment.content = content
                fragmentInterface.openFragment(fragment, true)
                true
            } else {
                showDeeplinkError()
                false
            }
        } else {
            false
        }
    }

    override fun goToScheduledRecordings() {
        showMenuFragment(ScheduledRecordingsFragment())
    }

    /**
     * Mirror of unmute: ADJUST_MUTE with no UI flags on API 23 and later, setStreamMute(true)
     * before that.
     */
    override fun mute() {
        val audioManager =
            activity.getSystemService(Context.AUDIO_SERVICE) as? AudioManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            audioManager?.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_MUTE, 0)
        } else {
            @Suppress("DEPRECATION")
            audioManager?.setStreamMute(AudioManager.STREAM_MUSIC, true)
        }
    }

    /**
     * True whenever a controller and content exist, even when seekFromBundle rejects the duration
     * and shows its own error toast.
     */
    override fun fastForward(bundle: Bundle?): Boolean = invokeWithController { _ ->
        seekFromBundle(1, bundle)
        true
    }

    /**
     * Only single recordings are looked up by id here; series ids go through
     * manageSeriesRecording.
     */
    override fun manageRecording(id: String, action: FlowAction): Boolean {
        if (openRecordingSettings(action, false)) {
            val recording = RecordingUtils.getRecording(id)
            if (recording != null) {
                val content = ContentDataMapper.fromRecording(recording)
                val fragment = ManageRecordingFragment()
                fragment.setContent(content)
                fragment.flowAction = action
                fragmentInterface.pushFragment(fragment)
                fragmentInterface.showMenu()
                return true
            } else {
                showDeeplinkError()
                return false
            }
        }
        return false
    }

    override fun forwardSelection(action: FlowAction): Boolean = ActionRouter.dispatchToFragment(fragmentInterface, action)

    /**
     * A new navigator is built on each call from the shared controller and origin.
     */
    override fun goToPlayer() {
        PlaybackNavigator(fragmentInterface, uiActionHandler).showPlayer()
    }

    override fun goToHome() {
        showMenuFragment(PlaybackBaseFragment.createForCategory("home"))
    }

    /**
     * The action is not passed on; this opens the same all-shows screen as goToAllShows.
     */
    override fun openAllShows(action: FlowAction) {
        goToAllShows()
    }

    override fun startSearch(action: FlowAction) {
        showSearch(action)
    }

    /**
     * Same flow as manageRecording but looks the id up among series recordings.
     */
    override fun manageSeriesRecording(id: String, action: FlowAction): Boolean {
        return if (openRecordingSettings(action, false)) {
            val series = RecordingUtils.findSeriesRecording(id)
            if (series != null) {
                val content = ContentDataMapper.fromSeriesRecording(series)
                val fragment = ManageRecordingFragment()
                fragment.setContent(content)
                fragment.flowAction = action
                fragmentInterface.pushFragment(fragment)
                fragmentInterface.showMenu()
                true
            } else {
                showDeeplinkError()
                false
            }
        } else {
            false
        }
    }

    override fun goToMovieNetworks() {
        val module = ModulesFragment()
        val displayTitle = clientDictionary.getString(R.string.network)
        module.catalogQuery = CatalogQuery(displayTitle, "networks_movies", "app:", emptyList(), "logo_horizontal")
        showMenuFragment(module)
    }

    /**
     * Finds the EPG channel of the current content and tunes it fresh, which returns playback to
     * the live point. A channel not found in the repository gives false.
     */
    override fun goToLivePoint(): Boolean = invokeWithController { _ ->
        val channelId = getCurrentContent()?.getChannelId()
        val dataStore = AppManager.dependencies.getEpgRepository()
        val epgChannel = dataStore.getChannel(channelId)
        if (epgChannel != null) {
            val controls = PlaybackNavigator(fragmentInterface, uiActionHandler)
            controls.tune(ContentDataMapper.fromChannel(epgChannel))
            true
        } else {
            false
        }
    }

    override fun goToSeriesRecordings() {
        showMenuFragment(SeriesRecordingsFragment())
    }

    /**
     * Seeks the transport controls to position 0 and reports true whenever a controller and
     * content exist.
     */
    override fun startover(): Boolean = invokeWithController { controller ->
        controller.seekTo(0L)
        true
    }

    /**
     * Unsubscribing twice has no effect, so this is harmless when no sequence is running.
     */
    override fun stopChannelSurfing() {
        subscription?.unsubscribe()
    }

    override fun goToRecentRecordings() {
        showMenuFragment(RecentRecordingsFragment())
    }

    /**
     * Same title casing as goToNewNetworkDetails, but always opens the network category with only
     * these two arguments.
     */
    override fun goToNetworkDetails(networkId: String, action: FlowAction) {
        val formattedTitle = networkId.split(" ").joinToString(" ") { word ->
            if (word.isNotEmpty()) word[0].titlecaseChar().toString() + word.substring(1) else word
        }
        val bundle = Bundle().apply {
            putString("network", networkId)
            putString("network_title", formattedTitle)
        }
        val networkFragment = PlaybackBaseFragment.createForCategory("network")
        networkFragment.arguments = bundle
        fragmentInterface.openFragment(networkFragment, true)
    }

    /**
     * Counterpart of previousChannel: one up-key press, live content only.
     */
    override fun nextChannel(): Boolean = invokeWithController { _ ->
        val current = getCurrentContent()
        if (current?.isLive() ?: false) {
            createKeyPressAction(KeyEvent.KEYCODE_DPAD_UP, repeatCount, switchDelayMs)
                .subscribe(createResultSubscriber())
            true
        } else {
            false
        }
    }

    override fun searchFor(action: FlowAction) {
        showSearch(action)
    }

    /**
     * Loads on the IO scheduler and delivers on the main thread. Both a null result and a load
     * error show the playback error dialog instead of the toast.
     */
    override fun play(type: String, id: String) {
        ContentLoader.load(null, id, type)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { content ->
                    if (content != null) {
                        // Menu and overlays are closed before launch so the player is not covered;
                        // the live flag tells the launcher which mode to use.
                        fragmentInterface.hideMenu(true)
                        fragmentInterface.closeOverlays()
                        PlaybackLauncher.launch(content, fragmentInterface, uiActionHandler, content.isLive())
                    } else {
                        showPlaybackError(activity)
                    }
                },
                { showPlaybackError(activity) }
            )
    }

    /**
     * A new search fragment is built on each call. The back stack is popped down to any existing
     * search screen.
     */
    private fun showSearch(action: FlowAction) {
        val searchFragment: PlaybackBaseFragment = SearchFragment()
        searchFragment.flowAction = action
        fragmentInterface.popBackStackTo(SearchFragment::class.java)
        // If a search screen is now on top it is replaced, so at most one search screen sits on
        // the stack; otherwise a new one is opened.
        if (SearchFragment::class.java.isInstance(fragmentInterface.currentFragment)) {
            fragmentInterface.replaceTopFragment(searchFragment)
        } else {
            fragmentInterface.openFragment(searchFragment, true)
        }
    }

    /**
     * Parses the link's query parameters and formats them in place before they are read into a
     * SearchRequest.
     */
    override fun watch(action: FlowAction) {
        val uri = action.uri
        AppLogger.getInstance().info(tag, "actual watch command uri:$uri")
        val deeplinkUtil = DeeplinkParams()
        deeplinkUtil.parse(uri)
        QueryFormatter.format(deeplinkUtil.params)
        AppLogger.getInstance().info(tag, "watch command query params after formatting: $deeplinkUtil")

        val searchRequest = SearchRequest(deeplinkUtil)
        // When the link names no reference types, VOD, program and series are searched.
        if (searchRequest.getRefTypes().isEmpty()) {
            searchRequest.addRefType(SearchRequest.RefType.VOD)
            searchRequest.addRefType(SearchRequest.RefType.PROGRAM)
            searchRequest.addRefType(SearchRequest.RefType.SERIES)
        }
        // Channels are excluded unless the request asked for them.
        searchRequest.excludeChannels = !searchRequest.getRefTypes().contains(SearchRequest.RefType.CHANNEL)

        val contentProvider = DeeplinkPlayableContentProvider()

        val observable = AppManager.repositories.searchRepository()
            .search(searchRequest)
            .flatMap { result ->
                if (result.items.isEmpty()) Observable.empty() else Observable.just(result.items)
            }
            .map { contentList ->
                // Without a query the playable content is picked from a shuffled list.
                if (searchRequest.params["q"].isNullOrEmpty()) {
                    // Copied into an ArrayList because shuffle needs a mutable list, so
                    // selectContent sees the items in random order.
                    val shuffledList = ArrayList(Collections.unmodifiableList(contentList))
                    Collections.shuffle(shuffledList)
                    contentProvider.selectContent(shuffledList, searchRequest)
                } else {
                    // With a query the original order is kept and only a read-only view is passed
                    // on.
                    contentProvider.selectContent(Collections.unmodifiableList(contentList), searchRequest)
                }
            }

        observable.toSingle()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { data ->
                    if (data == null) {
                        ToastHelper.show(
                            context,
                            clientDictionary.getString(R.string.alexa_play_request_no_result)
                        )
                    } else {
                        PlaybackLauncher.launch(data, fragmentInterface, uiActionHandler, data.isLive())
                    }
                },
                { showDeeplinkError() }
            )
    }

    /**
     * A null result is dropped silently with no toast, while load errors go to
     * subscriptionErrorHandler.
     */
    private fun goToDetails(type: String, path: String) {
        ContentLoader.load(null, path, type)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { content ->
                    if (content != null) {
                        fragmentInterface.hideMenu(true)
                        fragmentInterface.showDetails(content, null)
                    }
                },
                { throwable -> subscriptionErrorHandler(throwable) }
            )
    }

    override fun goToAllMovies() {
        showMenuFragment(PlaybackBaseFragment.createForCategory("movies_all"))
    }

    private fun openRecordingSettings(action: FlowAction, autoDismiss: Boolean): Boolean {
        // Only LoggedIn passes; LoggingIn or a ZERO quota returns false with no screen change.
        if (loginController.loginStatus != LoginStatus.LoggedIn || RecordingManager.quotaType == QuotaType.ZERO) {
            return false
        }
        // The menu is hidden before the settings fragment is pushed. With the flag set it is shown
        // again afterwards.
        fragmentInterface.hideMenu(true)
        val fragment: PlaybackBaseFragment = RecordingSettingsFragment()
        fragment.flowAction = action
        fragmentInterface.pushFragment(fragment)
        if (autoDismiss) {
            fragmentInterface.showMenu()
        }
        return true
    }

    override fun openAllMovies(action: FlowAction) {
        goToAllMovies()
    }

    override fun goToAllShows() {
        showMenuFragment(PlaybackBaseFragment.createForCategory("tv_all"))
    }

    /**
     * Clearing first makes the module the only entry, so going back leaves the menu instead of
     * returning to earlier screens.
     */
    private fun showMenuFragment(module: PlaybackBaseFragment) {
        fragmentInterface.clearStack()
        fragmentInterface.pushFragment(module, true)
    }

    /**
     * Fixes the type to "series" and passes the path on as the id.
     */
    override fun goToSeriesDetails(path: String) {
        goToDetails("series", path)
    }

    override fun pause(): Boolean = invokeWithController { controller ->
        val mediaController = MediaSessionHolder.getInstance().mediaController
        // Already paused is treated as success with nothing sent.
        if (mediaController?.playbackState?.state == PlaybackStateCompat.STATE_PAUSED) {
            true
        } else if (mediaController != null &&
            (mediaController.playbackState.actions and PlaybackStateCompat.ACTION_PLAY_PAUSE) == PlaybackStateCompat.ACTION_PLAY_PAUSE
        ) {
            controller.pause()
            createPlaybackCommand(KeyEvent.KEYCODE_DPAD_CENTER).subscribe(createResultSubscriber())
            true
        } else {
            // When pausing is not offered, the not-allowed toast is shown, yet true is still
            // returned, so route shows no error toast.
            ToastHelper.show(
                context,
                clientDictionary.getString(R.string.playback_control_pause_not_allowed_msg)
            )
            true
        }
    }

    /**
     * Same behaviour as resume: a no-op when already playing, otherwise play() followed by hiding
     * the controls.
     */
    override fun play(): Boolean = invokeWithController { controller ->
        if (isPlaybackActive()) {
            true
        } else {
            controller.play()
            createDelayedObservable().subscribe(createResultSubscriber())
            true
        }
    }

    /**
     * Backward counterpart of fastForward, with the same result rules.
     */
    override fun rewind(bundle: Bundle?): Boolean = invokeWithController { _ ->
        seekFromBundle(-1, bundle)
        true
    }

    override fun release() {
    }

    /**
     * Modal dialog rather than toast, with an OK button and cancelable. Its listener receives this
     * handler.
     */
    private fun showPlaybackError(activity: Activity) {
        AppLogger.getInstance().error(tag, "Playback deeplink failed: ")
        val builder = MessageDialog.Builder()
        builder.titleRes = R.string.deeplink_error_title
        builder.messageRes = R.string.deeplink_error_message
        builder.positiveButtonRes = R.string.ok
        builder.cancelable = true
        builder.listener = DeeplinkErrorDialogListener(this)
        builder.show(activity)
    }

    override fun goToRecordingStorage() {
        showMenuFragment(RecordingStorageFragment())
    }

    private fun showDeeplinkError() {
        ToastHelper.show(
            context,
            clientDictionary.getString(R.string.deeplink_toast_error_message)
        )
    }

    /**
     * Settings is opened first, so it sits under the next screen. With no active profile the
     * settings screen stays and false is returned.
     */
    override fun goToParentalControls(action: FlowAction): Boolean {
        goToSettings(action)
        val profile = AppManager.dependencies.getProfileManager().getActiveProfile()
        if (profile != null) {
            // An account with PIN enabled gets the PIN entry screen instead of the parental
            // controls screen.
            if (profile.account.pin_enabled) {
                fragmentInterface.pushFragment(PinEntryFragment())
            } else {
                fragmentInterface.pushFragment(ParentalControlsFragment())
            }
            return true
        } else {
            return false
        }
    }

    /**
     * The result of openRecordingSettings is not checked, so the settings category is pushed and
     * the menu shown whether or not that step returned false.
     */
    override fun goToSettings(action: FlowAction) {
        openRecordingSettings(action, false)
        val module = PlaybackBaseFragment.createForCategory("settings")
        fragmentInterface.pushFragment(module)
        fragmentInterface.showMenu()
    }

    override fun goToFilter(action: FlowAction): Boolean {
        val filter = action.lastTarget
        // "category" in any casing opens the live guide's category view; any other value is looked
        // up as a filter name.
        if ("category".equals(filter, ignoreCase = true)) {
            fragmentInterface.hideMenu(true)
            val fragment = fragmentInterface.currentFragment
            // A visible guide is reused: it gets the new action and its category menu is shown.
            // Otherwise a new guide replaces the whole stack.
            if (fragment is LiveGuideFragment && fragment.isVisible) {
                fragment.flowAction = action
                val param = action.lastTarget
                if (CommonUtils.hasText(param) && "category".equals(param, ignoreCase = true)) {
                    fragment.categoryMenu.show(true)
                }
            } else {
                val newFragment: PlaybackBaseFragment = LiveGuideFragment()
                newFragment.flowAction = action
                showMenuFragment(newFragment)
            }
            return true
        } else {
            val filterList = LiveFilterStore.getInstance().getFilters()
            var found = false
            // Linear, case-insensitive match on display names. The first match stops the loop, and
            // duplicates do not matter.
            for (availableFilter in filterList) {
                if (availableFilter.display_name.equals(filter, ignoreCase = true)) {
                    found = true
                    break
                }
            }
            if (found) {
                val fragment: PlaybackBaseFragment = LiveFilterFragment()
                fragment.flowAction = action
                showMenuFragment(fragment)
            } else {
                AppLogger.getInstance()
                    .info(tag, "cannot find the filter named : {}, aborting deeplink.", filter)
            }
            // False when no filter matched, which makes route-style callers treat the link as
            // unhandled.
            return found
        }
    }

    override fun goToLink(url: String, action: FlowAction) {
        // The menu is hidden before the action is handed to the navigator.
        fragmentInterface.hideMenu(true)
        fragmentInterface.navigate(action)
    }

    override fun goToMiniGuide() {
        PlaybackNavigator(fragmentInterface, uiActionHandler).showMiniGuide(true)
    }

    override fun turnOnCaptions(): Boolean {
        val controller = MediaSessionHolder.getInstance().mediaController
        return if (controller != null) {
            ClosedCaptions.setEnabled(controller, true)
            true
        } else {
            false
        }
    }

    /**
     * The config flag chooses the replacement. replace changes every occurrence in the whole URI
     * string, so ".../recommendations?x=1" becomes ".../popular?x=1" or
     * ".../profile_recommendations?x=1".
     */
    override fun goToRecommendations(action: FlowAction) {
        val isFeatureOn = clientConfig.getBoolean("use_popular_voice_recommendations")
        val recommendationUrl: String
        if (isFeatureOn) {
            recommendationUrl = action.uri.toString().replace("recommendations", "popular")
        } else {
            recommendationUrl = action.uri.toString().replace("recommendations", "profile_recommendations")
        }
        val modifiedAction = FlowAction(Uri.parse(recommendationUrl))
        showSearch(modifiedAction)
    }

    /**
     * Routes a deep link to the screen or command its primary target names; a target this
     * handler has no member for goes to the current screen. [resumed] is false for the link the
     * app was launched with (its screens are not shown yet) and true for links that arrive later.
     * @return the link read as a [FlowAction], null without a link
     */
    fun route(deepLink: Uri?, context: Context?, resumed: Boolean): FlowAction? {
        // No link means nothing is shown and null is returned.
        if (deepLink == null) return null
        val action = FlowAction(deepLink)
        AppLogger.getInstance().debug(tag, "Route deeplink $action (resumed: $resumed)")
        // Commands that can decline (previous channel, seeks, forwarded actions) return false.
        // That leads to the error toast below, while navigation targets always count as handled.
        val handled = when (FlowAction.TARGET.fromValue(action.target)) {
            FlowAction.TARGET.HOME -> { goToHome(); true }
            FlowAction.TARGET.LIVE -> { goToGuide(action); true }
            FlowAction.TARGET.LAST_CHANNEL -> previousChannel()
            FlowAction.TARGET.RECORDED, FlowAction.TARGET.RECORDINGS -> { goToRecentRecordings(); true }
            FlowAction.TARGET.SCHEDULED -> { goToScheduledRecordings(); true }
            // The recordings screen receives the raw target string, and it replaces the whole
            // stack.
            FlowAction.TARGET.SAVED_RECORDING, FlowAction.TARGET.DELETED_RECORDING -> { showMenuFragment(RecordingsFragment(action.target)); true }
            // The action's bundle is passed on, so whatever it holds under durationKey decides
            // between a step seek and an exact seek.
            FlowAction.TARGET.FAST_FORWARD -> fastForward(action.toBundle())
            FlowAction.TARGET.REWIND -> rewind(action.toBundle())
            // navigate/search?q=QUERY: the search screen with the query typed in
            FlowAction.TARGET.SEARCH -> { goToSearch(action); true }
            // the TV's content links (DeepLinkBuilder.buildContentLink, e.g. a global search row's): series/ID, content/TYPE/ID
            FlowAction.TARGET.SERIES -> { goToSeriesDetails(action.getArgument().orEmpty()); true }
            // For content/TYPE/ID, the argument is the type and params[2] the id. Missing parts
            // become empty strings and are still loaded.
            FlowAction.TARGET.CONTENT -> { goToContentDetails(action.getArgument().orEmpty(), action.params.getOrNull(2).orEmpty()); true }
            FlowAction.TARGET.SETTINGS -> { goToSettings(action); true }
            // Unknown targets go to the top playback fragment; if none takes them, the toast is
            // shown.
            FlowAction.TARGET.PCD, FlowAction.TARGET.UNKNOWN -> forwardAction(action)
        }
        if (!handled) {
            showDeeplinkError()
        }
        // The parsed action is returned even when the link was not handled.
        return action
    }

    /** The screen navigator that linked content opens and plays in. */
    val navigator: BrowseController
        get() = fragmentInterface

    /** The TV controller screen the links are handled from (the playback origin). */
    val origin: TvControllerFragment
        get() = uiActionHandler
}
