/*
 * Shows up to four live channels at once, one player per tile, using the channels from the
 * recently watched list. onStart queries the recents, keeps the channel entries and maps them to
 * ids, then loads them on a background thread and passes the result to callbacks bound to the view
 * model. onViewCreated builds one controller per tile and observes the view model's channels, and
 * onChannelsLoaded binds each channel to its tile, starts that tile's player and restores focus.
 * releasePlayers logs playback performance and tears the players down; it runs on stop, on view
 * destruction, before each rebind and from prepareSwitch. A tutorial overlay appears until the
 * active profile has seen it.
 */
package com.symerex.client.connect.tv.multiview

import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.lifecycle.ViewModelProvider

import callbacks.SuccessCallback
import app.content3.RecentsQuery
import app.content3.ResultMapper
import app.dispatch.ClickActionListener
import app.epg.MultiviewBinding
import app.epg.EpgScreenBinding
import app.guide.AppUtils
import handlers.ErrorCallback
import app.media.PlaybackSession
import app.screens.PlaybackBaseFragment
import app.playback5.StandbyFragment
import app.playback5.StandbyTimer

import com.google.gson.Gson
import com.symerex.client.connect.core.datasources.ContentDataSource
import com.symerex.client.connect.core.datasources.ContentDataSourceFactory
import com.symerex.client.connect.core.device.DeviceSession
import com.symerex.client.connect.core.log.AppLogger
import com.symerex.client.connect.core.log.event.multiview.MultiviewPerformanceEvent
import com.symerex.client.connect.core.log.event.screen.ExitViewedScreenEvent
import com.symerex.client.connect.core.media.MediaPlaybackHelper
import com.symerex.client.connect.core.profile.LocalProfileData
import com.symerex.client.connect.core.profile.LocalProfileDataManager
import com.symerex.client.connect.core.util.AppPreferences
import com.symerex.client.connect.core.util.FrescoImage
import com.symerex.client.connect.tv.R
import com.symerex.client.connect.tv.multiview.player.MultiViewPlaybackController
import com.symerex.client.connect.tv.multiview.viewmodel.ChannelFilter
import com.symerex.client.connect.tv.multiview.viewmodel.ChannelLoader
import com.symerex.client.connect.tv.multiview.viewmodel.ChannelMapper
import com.symerex.client.connect.tv.multiview.viewmodel.ChannelViewModel
import com.symerex.client.connect.tv.multiview.viewmodel.MultiViewViewModel
import com.symerex.client.rest.data.ImageData
import com.symerex.client.util.TimeUtils

import listeners.ChannelFocusListener
import listeners.TutorialKeyListener

class MultiViewFragment : PlaybackBaseFragment() {

    /**
     * Set in onCreateView, so any method that reads it must run after that or the lateinit access
     * throws.
     */
    private lateinit var binding: MultiviewBinding

    /**
     * Comes from a ViewModelProvider scoped to this fragment and stays null until onCreateView, so
     * callers use safe calls.
     */
    private var viewModel: MultiViewViewModel? = null

    /**
     * The four tile bindings in the fixed order channel1 to channel4; both lists stay empty until
     * onViewCreated, so releasePlayers does nothing before then.
     */
    private var channelViews: List<EpgScreenBinding> = emptyList()
    /**
     * Entry i wraps channelViews[i], and onChannelsLoaded binds the channel at position i to
     * controller i.
     */
    private var channelControllers: List<MultiviewChannelViewController> = emptyList()

    /**
     * When set, leaving this screen skips restoring the single-view player.
     */
    var keepPlayer = false

    /**
     * Makes sure the current live channel name is copied into the view model only on the first
     * view creation, not when the view is created again.
     */
    private var firstLoad = true

    /**
     * The creation time as text, which ties together the log events of one visit: it is installed
     * in the log config in onViewCreated and sent with the exit event in onDestroy.
     */
    private var screenInstanceId: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        screenInstanceId = TimeUtils.currentTime().toString()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        isInitialized = true
        val view = inflater.inflate(R.layout.fragment_multiview, container, false)
        binding = MultiviewBinding.bind(view)

        // Initialize viewmodel
        viewModel = ViewModelProvider(this).get(MultiViewViewModel::class.java)

        // Set the default channel name as current playing channel
        if (firstLoad) {
            firstLoad = false
            val name = MediaPlaybackHelper.currentLiveChannelName
            viewModel?.currentChannelName = name
        }

        // Stops the single-view media session so its stream does not keep playing under the tiles;
        // the same stop runs again after the tiles are bound.
        PlaybackSession.getInstance().mediaController?.let { it.transportControls.stop() }

        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        releasePlayers()
        // Resets the shared player count that releasePlayers copies into each performance event,
        // after this view's players have been released and reported.
        MultiViewPlaybackController.totalPlayerCount = 0L
        // If the overlay was still showing when the view went away, it is still marked as seen.
        dismissTutorialOverlay()
    }

    override fun onDestroy() {
        super.onDestroy()

        // Clear screenInstanceId
        AppLogger.getInstance().logConfig.setScreenInstanceId("")
        // The exit event carries the instance id explicitly, so it stays matched to this visit
        // even though the config id was just cleared.
        AppLogger.getInstance().logEvent(
            ExitViewedScreenEvent(
                getTitle(),
                screenInstanceId
            )
        )

        // keepPlayer is set when the single-view player must not be restored, for example when
        // leaving for another player screen.
        if (!keepPlayer) {
            // Update experience if we are leaving player screen
            PlaybackSession.getInstance().updateExperience(true)

            // Resume the single-view player unless the standby screen is showing
            val cif = controlsInterface!!
            if (cif.uiController.currentFragment !is StandbyFragment) {
                cif.playingDeepLink = false
                cif.resumePlayback(false)
            }
        }
        // Reset so a later destroy of this instance restores playback by default.
        keepPlayer = false
    }

    override fun onStart() {
        val standbyTimer = StandbyTimer.getInstance()
        // The timer is started only when nothing observes it yet, so repeated starts do not
        // restart it.
        if (standbyTimer.timerObserver == null) {
            standbyTimer.start()
        }
        super.onStart()
        viewModel?.let { model ->
            MultiViewViewModel.log("Load multiview channel list")
            // A load still running from an earlier start is disposed first, so two subscriptions
            // never both deliver into the view model.
            model.channelsDisposable?.dispose()
            model.channelsDisposable = null

            // Load the channel ids from the recently watched list
            MultiViewViewModel.log("Load Channel Ids From Recents...")
            // The query asks only for items of type "channel", and the recording filter is passed
            // as the string "false".
            val types = HashSet<String>()
            val query = RecentsQuery()
            types.addAll(listOf("channel"))
            query.recordingFilter = false.toString()
            query.filters = ArrayList(types)
            // Loads the recents on the io scheduler, keeps the items accepted by ChannelFilter,
            // gathers them into one list and maps them to channel ids. On an error, ResultMapper
            // supplies a fallback list of ids in place of the failure, ChannelLoader loads the
            // channels for those ids, and the result reaches the callbacks on the main thread.
            model.channelsDisposable =
                (ContentDataSourceFactory.createSource(ContentDataSource.Type.RECENTLY_WATCHED) as ContentDataSource<RecentsQuery>)
                    .load(query)
                    .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
                    .filter(ChannelFilter)
                    .toList()
                    .map(ChannelMapper)
                    .onErrorReturn(ResultMapper(9) as io.reactivex.rxjava3.functions.Function<Throwable, List<String>>)
                    .flatMap(ChannelLoader(model))
                    .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(SuccessCallback(model, 20), ErrorCallback(model, 22))
        }
    }

    override fun onStop() {
        super.onStop()
        // The players are released every time the screen stops; the next onStart starts a fresh
        // load of the channel list.
        releasePlayers()
    }

    override fun getTitle(): String {
        return resources.getString(R.string.multiview)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Tag subsequent log events with this screen instance
        AppLogger.getInstance().logConfig.setScreenInstanceId(screenInstanceId)

        // Collect views into a list for processing
        channelViews = listOf(
            binding.channel1,
            binding.channel2,
            binding.channel3,
            binding.channel4
        )

        // Setup tutorial overlay
        val profileId = DeviceSession.getProfileManager().activeProfileId
        val ldm = LocalProfileDataManager(AppPreferences.getInstance())
        val userProfile = ldm.findProfile(profileId)
        // The overlay shows when no stored profile exists yet or its flag is false; while it
        // shows, the first tile's divider receives the key that closes it.
        if (userProfile == null || userProfile.seen_multiview_tutorial_overlay == false) {
            binding.channel1.divider.setOnKeyListener(TutorialKeyListener(this))
            binding.mvTutorialOverlay.visibility = View.VISIBLE
            OverlayState.overlayShown = true
        }

        // Create and register view model observers
        channelControllers = channelViews.map {
            // The controllers observe with viewLifecycleOwner, so their observers stop when the
            // view is destroyed.
            MultiviewChannelViewController(viewLifecycleOwner, it, this)
        }

        // Each emission of channels rebinds all tiles through onChannelsLoaded.
        viewModel?.channels?.observe(viewLifecycleOwner, ::onChannelsLoaded)
    }

    private fun onChannelsLoaded(channels: List<ChannelViewModel>) {
        // The old players are released before rebinding, so a tile never holds two running
        // players.
        releasePlayers()
        // Freshly bound tiles take clicks again.
        switchPending = false
        // The focused tile index is captured before binding changes the views, then restored
        // afterwards.
        val focusChildView = getFocusChildView()

        //Set channel data models for each channel view
        for ((position, channelModel) in channels.withIndex()) {
            // A tile is bound only while the fragment is attached, because starting its player
            // needs the activity.
            activity?.let { activity ->
                val controller = channelControllers[position]
                AppLogger.getInstance().logMessage(
                    "MultiviewChannelViewController",
                    "bind channel view model: $channelModel"
                )
                controller.viewModel = channelModel
                // Each bind creates a new playback controller, and the tile controller is passed
                // as both of its first two arguments.
                controller.playbackController = MultiViewPlaybackController(
                    controller, controller, channelModel
                )

                val channelBinding = controller.binding
                channelBinding.divider.setOnFocusChangeListener(ChannelFocusListener(controller, 0))
                val channel = channelModel.channel
                val clickListener = ClickActionListener(3, controller, channel)
                val divider = channelBinding.divider
                divider.setOnClickListener(clickListener)

                // Channel logo and name
                val channelInfo = channelBinding.channelInfo
                val logoImage = FrescoImage.Builder(channelInfo.logo)
                logoImage.tag = "multiview_channel_logo"
                logoImage.size(2131166656, 2131166656)
                logoImage.image(ImageData(channel.thumbnailId, null, "thumbnail", channel.thumbnailFormats.orEmpty()))
                logoImage.placeholders(2131492901, 2131492900)
                logoImage.aspect = FrescoImage.ImageAspect.LOGO
                logoImage.load()
                channelInfo.channelName.text = AppUtils.getChannelName(channel)

                // Program updates reach the tile only while it has a lifecycle owner; without one
                // the tile's program info is not updated.
                controller.lifecycleOwner?.let { owner ->
                    channelModel.program.observe(owner, controller::onProgramUpdated)
                }

                // The channel metadata is made fully visible, then a fadeout is scheduled, and
                // releasePlayers cancels that fadeout.
                channelInfo.root.visibility = View.VISIBLE
                channelInfo.root.alpha = 1.0f
                controller.scheduleMetadataFadeout()
                controller.playbackController?.start(activity, channelBinding, channel)
                // Brings the tile's focus look into line with the divider's actual focus, because
                // the focus listener fires only on later changes.
                controller.onFocusChanged(divider.isFocused)
            }
        }

        // If the second tile was focused, index 1 requests channel2 again; with no tile focused,
        // -1 falls back to the first tile.
        restoreFocusChildView(focusChildView)

        PlaybackSession.getInstance().mediaController?.let { it.transportControls.stop() }

        // The analytics fields are set only for a non-empty list. For example, ids "a" and "b"
        // give the AssetID "a|b", and a null id gives an empty segment. Any exception is logged
        // and does not stop the screen tracking call below.
        if (channels.isNotEmpty()) {
            try {
                val contentInfo = AppLogger.getInstance().contentInfo
                contentInfo.LiveChannelName =
                    Gson().toJson(channels.map { it.channel.name }.toList())

                contentInfo.AssetID = channels.joinToString("|") { it.channel.id.orEmpty() }
            } catch (ex: Exception) {
                ex.printStackTrace()
                AppLogger.getInstance().logMessage(
                    "",
                    "exception in setting bi events: $ex"
                )
            }
            controlsInterface?.trackCurrentScreen()
        }
    }

    // Get the view with currently focused control
    private fun getFocusChildView() = when {
        binding.channel1.divider.isFocused -> 0
        binding.channel2.divider.isFocused -> 1
        binding.channel3.divider.isFocused -> 2
        binding.channel4.divider.isFocused -> 3
        else -> -1
    }

    // Give focus to previously focused control
    private fun restoreFocusChildView(index: Int) = when (index) {
        0 -> binding.channel1.divider.requestFocus()
        1 -> binding.channel2.divider.requestFocus()
        2 -> binding.channel3.divider.requestFocus()
        3 -> binding.channel4.divider.requestFocus()
        else -> binding.channel1.divider.requestFocus()
    }

    /**
     * Players whose playback subscription exists get a performance event first. With playedMillis
     * 60000 and 30 dropped frames, 60000 / 30000 gives "2.00". The division runs only when drops
     * are above zero, and the duration is set only when startTime was recorded.
     */
    private fun releasePlayers() {
        for (controller in channelControllers) {
            // Release the playback controller
            controller.playbackController?.let { player ->
                // Report playback performance for players that were started
                if (player.playbackDisposable != null) {
                    val playerInfo = player.playerInfo
                    if (playerInfo.totalFrameDropped > 0L) {
                        playerInfo.secondsPerFrameDrop = String.format(
                            "%.2f",
                            player.playedMillis.toFloat() / (playerInfo.totalFrameDropped * 1000)
                        )
                    }
                    if (player.startTime > 0L) {
                        playerInfo.totalDurationSeconds = TimeUtils.currentTime() - player.startTime
                    }
                    playerInfo.totalPlayerCount = MultiViewPlaybackController.totalPlayerCount
                    AppLogger.getInstance().logEvent(MultiviewPerformanceEvent(playerInfo))
                }
                // The controller is flagged as released before its subscriptions and media
                // connection are disposed and cleared; clearing the fields lets a repeated call
                // skip the work.
                player.released = true
                player.mediaController?.let { it.transportControls.stop() }
                player.eventsDisposable?.dispose()
                player.eventsDisposable = null
                player.playbackDisposable?.dispose()
                player.playbackDisposable = null
                player.loadObserver?.dispose()
                player.loadObserver = null
                player.restartObserver?.dispose()
                player.restartObserver = null
                player.mediaConnection?.disconnect()
                player.mediaConnection = null
            }

            // Remove metadata fadeout handles
            controller.metadataFadeoutRunnable?.let {
                // The pending fadeout is removed from the tile's root view so it does not run
                // against a released tile.
                controller.binding.root.removeCallbacks(it)
            }
        }
    }

    /** Set once a tile was chosen: its channel then plays in full screen. */
    var switchPending = false

    /** While a chosen tile's channel is being switched to, further tile clicks are ignored. */
    fun isLocked(): Boolean = switchPending

    /** Releases the tiles' players before the chosen channel plays in full screen. */
    fun prepareSwitch() = releasePlayers()

    /** The screens the chosen channel plays over. */
    val launchContext: com.symerex.client.connect.tv.BrowseController?
        get() = uiInterface

    /** The TV main screen whose player plays the chosen channel. */
    val source: com.symerex.client.connect.tv.TvControllerFragment?
        get() = controlsInterface

    /** Closes the tutorial overlay and marks it seen (the first key pressed while it shows). */
    fun closeTutorialOverlay() = dismissTutorialOverlay()

    private fun dismissTutorialOverlay() {
        // Returning early keeps this safe to call more than once, because it is reached from view
        // destruction, the back key and closeTutorialOverlay.
        if (!isTutorialOverlayVisible()) {
            return
        }

        // Remove first channel tutorial key event listener and make sure overlay view is hidden
        binding.channel1.divider.setOnKeyListener(null)
        binding.mvTutorialOverlay.visibility = View.GONE

        // Mark seen multiview tutorial overlay in user profile
        val ldm = LocalProfileDataManager(AppPreferences.getInstance())
        val profileId = DeviceSession.getProfileManager().activeProfileId
        // getOrCreateProfile stores the flag even when findProfile found no profile when the
        // overlay was shown, and saveProfiles persists it.
        val userProfile: LocalProfileData = ldm.getOrCreateProfile(profileId)
        userProfile.seen_multiview_tutorial_overlay = true
        ldm.updateProfile(userProfile)
        ldm.saveProfiles()

        OverlayState.overlayShown = false
        // Fadeouts are scheduled again for every tile once the overlay is gone.
        channelControllers.forEach(MultiviewChannelViewController::scheduleMetadataFadeout)
    }

    private fun isTutorialOverlayVisible(): Boolean {
        return binding.mvTutorialOverlay.visibility == View.VISIBLE
    }

    override fun onKeyUp(event: KeyEvent): Boolean {
        // Back is consumed to close a visible overlay; every other key up goes to the base class.
        if (event?.keyCode == KeyEvent.KEYCODE_BACK && isTutorialOverlayVisible()) {
            dismissTutorialOverlay()
            return true
        }

        return super.onKeyUp(event)
    }

    /**
     * A singleton, so the overlay flag is shared by every instance of this fragment in the
     * process.
     */
    object OverlayState {
        var overlayShown = false
    }
}
