package com.symerex.client.connect.mobile.playback

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import app.player.tracks.AudioTrackSelector as AudioModel
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.log.AppLogger
import com.symerex.client.connect.core.media.MediaErrorUtils
import com.symerex.client.connect.core.media.audio.AudioTrackPresenter
import com.symerex.client.connect.core.media.config.MediaQualityLabelConfig
import com.symerex.client.connect.core.media.constants.MediaConstants
import com.symerex.client.connect.core.recording.RecordingButtonBinder
import com.symerex.client.connect.core.ui.ContentLabels
import com.symerex.client.connect.core.ui.ProviderLogoBinder
import com.symerex.client.connect.core.ui.RangedSeekBar
import com.symerex.client.connect.core.ui.ToastHelper
import com.symerex.client.connect.core.util.ClientUtils
import com.symerex.client.connect.core.util.metadata.TemplateFormatter
import com.symerex.client.connect.core.util.metadata.TokenTranslationMaps
import com.symerex.client.connect.mobile.R
import com.symerex.client.connect.mobile.recordings.RecordingsPresenterProvider
import com.symerex.client.util.StringUtils
import com.symerex.client.util.TimeUtils
import app.media.session3.MediaControls
import app.playback2.PlaybackControlsPresenter
import app.media.PlaybackSession
import playback2.LogoAnimator
import playback2.MobilePlaybackController
import playback2.MobilePlaybackView
import seekui.SeekUiResetRunnable
import app.garvetix.GarveTixTracker
import app.dispatch2.ActionRunnable

/**
 * Common abstract class for the Android Mobile playback controls.
 */
abstract class MobilePlaybackControlsView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0,
) : FrameLayout(context, attrs, defStyle), MobilePlaybackView {

    /**
     * Listener containing methods for playback controls events.
     */
    interface
    PlaybackControlsListener {

    }

    /**
     * Listener containing methods for visual seek controls events.
     */
    interface VisualSeekControlListener {

    }

    lateinit var seekBar: RangedSeekBar

    val seekBarChangeListener = SeekBarChangeListener()

    /**
     * This should be used to show the minimized state of the controls.
     */
    lateinit var playBackHeaderView: View

    lateinit var headerTextView1: TextView
    lateinit var headerTextView2: TextView
    lateinit var parentalRating: TextView
    lateinit var mediaQuality: TextView
    lateinit var networkIcon: ImageView
    lateinit var rewindCounter: TextView
    lateinit var rewindSymbol: ViewGroup
    lateinit var forwardCounter: TextView
    lateinit var forwardSymbol: ViewGroup
    lateinit var headerThumb: ImageView
    lateinit var playPauseBtn: ImageButton
    lateinit var forwardBtn: ImageButton
    lateinit var rewindBtn: ImageButton
    lateinit var skipBtn: ImageButton
    lateinit var seekbarCurrentText: TextView
    lateinit var seekbarTotalText: TextView
    lateinit var audioOptionsBtn: Button
    lateinit var recordButton: Button
    lateinit var backBtn: ImageButton
    lateinit var playbackControlsHolder: View
    lateinit var playbackBottomButtonHolder: View
    lateinit var seekControlsHolder: View
    lateinit var nextEpisodeBtn: Button
    lateinit var detailsButton: Button
    lateinit var ffAnimator: LogoAnimator
    lateinit var rwdAnimator: LogoAnimator
    lateinit var audioModel: AudioModel

    var showSkipBtn: Boolean = false

    /**
     * Gets called when playback controls state changed.
     */
    var playbackControlsListener: MobilePlaybackControlsView.PlaybackControlsListener? = null

    var visualSeekControlListener: MobilePlaybackControlsView.VisualSeekControlListener? = null

    var recordButtonPresenter: RecordingsPresenterProvider? = null

    var audioTrackPresenter: AudioTrackPresenter? = null

    var seekStepTotal: Int = 0

    private var seekUiResetTask: SeekUiResetRunnable? = null

    /**
     * This is a class to track all user seek session information.
     */
    private val seekTracker: GarveTixTracker = GarveTixTracker()

    private val providerLogoBinder: ProviderLogoBinder = ProviderLogoBinder()

    /**
     * Reading this before setMediaController has been called throws
     * UninitializedPropertyAccessException.
     */
    internal lateinit var mediaPlaybackController: PlaybackControlsPresenter

    init {
        // initViews runs here, before the properties declared below this block are initialized. So
        // mainHandler is still unset while it runs, and subclass properties are not yet
        // initialized either.
        initViews()
    }

    private val mainHandler: Handler = Handler(Looper.getMainLooper())

    private val pauseResource: Int
        get() = 2131231463

    private val playResource: Int
        get() = 2131231466

    val seekBarMax: Int
        get() = seekBar.max

    override fun getSeekBarProgress(): Long = seekBar.progress.toLong()

    override fun getSeekBarStartRange(): Int = seekBar.startRange

    /**
     * This method should be invoked to set up playback controls view.
     */
    abstract fun initViews()

    fun setMediaController(mediaPlaybackController: MobilePlaybackController) {
        // The cast throws ClassCastException if the controller is not a PlaybackControlsPresenter.
        this.mediaPlaybackController = mediaPlaybackController as PlaybackControlsPresenter
    }

    /**
     * Binds the record button to the given content, or hides it when recording is not offered.
     */
    final override fun loadContent(contentData: ContentData?, showRecord: Boolean) {
        // When recording is not offered, the button is removed from layout. A null contentData
        // with showRecord true leaves the button as it was.
        if (!showRecord) {
            recordButton.setVisibility(View.GONE)
            return
        }

        if (contentData != null) {
            recordButtonPresenter?.let {
                RecordingButtonBinder.bindWithDefaults(
                    it,
                    recordButton,
                    contentData,
                    1,
                    isCompact = false,
                    fromPlayer = true
                )
            }
        }
    }

    /**
     * This is the common implementation for showing content name,
     * channel logo,
     * content rating,
     * content aspect ratio.
     *
     * @param contentData content data.
     */
    fun setHeaderData(contentData: ContentData?, headerView1: TextView?, headerView2: TextView?) {
        val contentBlurbTitle = ClientUtils.buildTitleText(contentData ?: return)
        headerView1?.text = contentBlurbTitle
        if (!AppManager.dependencies.getAccessibilityHelper().isTalkBackEnabled() && headerView1 != null) {
            headerView1.setContentDescription("${contentData!!.title}/${contentData.contentId}")
        }
        val headerText2 = if (ContentData.ContentType.MOVIE == contentData!!.contentType) {
            TemplateFormatter.format(contentData, "{year}")
        } else {
            TemplateFormatter.format(contentData, "{season_and_episode} - {title}")
        }

        // The second header line is written only when it differs from the title, ignoring case.
        // Otherwise it keeps whatever text it had before.
        if (!contentBlurbTitle.equals(headerText2, ignoreCase = true) && headerView2 != null) {
            headerView2.text = if (!StringUtils.hasText(headerText2)) "" else headerText2
        }

        val parentRatingCode: String =
            TokenTranslationMaps.formatContentToken(contentData, "parental_guidance_rating")
        val mediaAspectRatio: String =
            TokenTranslationMaps.formatContentToken(contentData, "media_aspect_ratio")

        parentalRating.setVisibility(View.VISIBLE)
        parentalRating.setText(parentRatingCode)
        if (AppManager.dependencyProvider.getFeatureConfig().isEnabled("show_video_quality_tag")) {
            val mediaQualityLabelConfig: MediaQualityLabelConfig? =
                MediaErrorUtils.getQualityLabelConfig(mediaAspectRatio)
            // The quality tag needs all four conditions: the feature flag, a config for the
            // aspect-ratio token, shouldDisplay, and a non-blank text key. In every other case it
            // is GONE.
            if (mediaQualityLabelConfig != null && mediaQualityLabelConfig.shouldDisplay && StringUtils.hasText(
                    mediaQualityLabelConfig.displayTextKey
                )
            ) {
                mediaQuality.visibility = View.VISIBLE
                mediaQuality.text =
                    AppManager.dependencyProvider.getLocalizedStrings()
                        .lookupString(mediaQualityLabelConfig.displayTextKey)
            } else {
                mediaQuality.visibility = View.GONE
            }
        } else {
            mediaQuality.visibility = View.GONE
        }

        // Apply the provider logo
        providerLogoBinder.bind(
            networkIcon,
            contentData,
            "mobile_media_controls_provider_logo"
        )

        // Catch-up availability may have changed with the new content, so the enabled state is
        // re-evaluated on every header bind.
        updateButtonsEnabled()
    }

    /**
     * @return true if the seek preview thumbnail is currently shown.
     */
    override fun isPlaying(): Boolean {
        return visualSeekControlListener?.let { seekControlListener ->
            val seekController = (seekControlListener as MobilePlaybackFragment).seekController
            val thumbView = seekController?.holder?.thumbView
            thumbView != null && thumbView.getVisibility() == View.VISIBLE
        } == true
    }

    final override fun isSeekable(): Boolean {
        return false
    }

    /**
     * Rebinds the header (title, metadata, artwork) to the current playback item and
     * resubscribes the seek preview to the current media session.
     */
    final override fun stopPlayback() {
        val playerState = PlaybackSession.getInstance().getPlayerState()
        var contentData: ContentData? = playerState?.content
        // Non-live, non-recording playback shows the program. Live playback and recordings use the
        // session content, falling back to the channel when that is null.
        if (!PlaybackControlsPresenter.isLiveMedia &&
            PlaybackSession.getInstance().getPlayerState()?.mediaType != MediaConstants.MEDIA_TYPE.RECORDING
        ) {
            contentData = playerState?.programContent
        } else if (contentData == null) {
            contentData = playerState?.channelContent
        }
        setHeaderData(contentData, headerTextView1, headerTextView2)
        ContentLabels.bindImage(contentData, headerThumb)

        // Subscribe to the current media session so the seek preview stays up to date.
        visualSeekControlListener?.let { visualSeekControlListener ->
            (visualSeekControlListener as MobilePlaybackFragment).seekController?.let { seekController ->
                seekController.unsubscribe()
                PlaybackSession.getInstance().session?.getSessionToken()?.let { seekController.subscribe(it) }
            }
        }
    }

    final override fun seekTo(value: Long) {
        // The target is stored before recordSeek, which reports it. reset then clears the tracker
        // for the next seek session.
        seekTracker.setSeekTo(value)
        seekTracker.recordSeek()
        seekTracker.reset()
    }

    final override fun setSeekBarRange(value: Int) {
        seekBar.progress = value
        seekbarCurrentText.text = TimeUtils.formatTime(seekBar.progress)
    }

    /**
     * Seek forward 10s on mobile playback control view when users' click forward button
     * the seek bar progress needs to be updated immediately
     */
    fun seekForward() {
        // Auto-resume is switched off before the position changes, both on the presenter flag and
        // on the media controller.
        mediaPlaybackController.autoResumeSuppressed = true
        MediaControls.setAutoResume(mediaPlaybackController.mediaController, false)
        val systemNow = TimeUtils.now()
        // Start time and origin are captured before seekToPosition moves the progress, so seekFrom
        // is the pre-seek position.
        seekTracker.setSeekStart(systemNow)
        seekTracker.setSeekFrom(seekBar.progress.toLong())

        showSeekStep(false)
        // Progress is in milliseconds, so 10000 is a 10 s step. Going past the end is clamped in
        // seekToPosition.
        seekToPosition(seekBar.progress + 10000)
    }

    /**
     * Seek backward 10s on mobile playback control view when users' click backward button
     * the seek bar progress needs to be updated immediately
     */
    fun seekBackward() {
        mediaPlaybackController.autoResumeSuppressed = true
        MediaControls.setAutoResume(mediaPlaybackController.mediaController, false)

        val systemNow = TimeUtils.now()
        seekTracker.setSeekStart(systemNow)
        seekTracker.setSeekFrom(seekBar.progress.toLong())

        showSeekStep(true)
        // This can go below the start of the range, for example 4000 - 10000 = -6000.
        // seekToPosition clamps it.
        seekToPosition(seekBar.progress - 10000)
    }

    /**
     * Seek to specific position on mobile
     * the seek bar progress needs to be updated immediately
     */
    fun seekToPosition(targetSeek: Int) {
        // Any pending reset is cancelled so that repeated taps restart the 650 ms window instead
        // of resetting the UI mid-sequence.
        seekUiResetTask?.let { mainHandler.removeCallbacks(it) }

        // Clamps to [startRange, endRange], min first and then max. With a range of 0..60000,
        // 65000 becomes 60000 and -6000 becomes 0. If endRange were below startRange, startRange
        // would win.
        val clamp = Math.max(
            Math.min(targetSeek, seekBar.endRange), getSeekBarStartRange()
        )

        setSeekBarRange(clamp)

        val resetTask = SeekUiResetRunnable(this, 28)
        seekUiResetTask = resetTask

        var SEEK_RESET_DELAY = 650

        // The reset runs 650 ms after the last seek step, not the first.
        mainHandler.postDelayed(resetTask, SEEK_RESET_DELAY.toLong())
        seekTracker.baseOffset = PlaybackControlsPresenter.currentDuration
    }

    /**
     * Shows the number of seconds skipped on FF or RWD buttons.
     *
     * @param backward - true for a rewind step, false for a forward step.
     */
    fun showSeekStep(backward: Boolean) {
        // The total is only added to here. Three taps in one direction read "+ 30". The animator
        // is started visibly only on the first step, when the total is 10.
        seekStepTotal += 10

        if (backward) {
            rewindCounter.text = String.format("- %d", seekStepTotal)
            rewindCounter.visibility = View.VISIBLE

            rewindSymbol.visibility = View.VISIBLE
            rwdAnimator.setVisibleAnimated(seekStepTotal == 10)
        } else {
            forwardCounter.text = String.format("+ %d", seekStepTotal)
            forwardCounter.visibility = View.VISIBLE

            forwardSymbol.visibility = View.VISIBLE
            ffAnimator.setVisibleAnimated(seekStepTotal == 10)
        }
    }

    /**
     * Toggles between play and pause.
     */
    fun togglePlayPause() {
        if (mediaPlaybackController.isPaused) {
            mediaPlaybackController.resume()
            // On resume, the tracker records when the pause ended and at what progress.
            seekTracker.setPauseStart(TimeUtils.now())
            seekTracker.setPlaybackPosition(seekBar.progress.toLong())
            setPlayPauseBtn(false)
        } else {
            if (mediaPlaybackController.isPlaying) {
                // pause is sent only when the controller reports playing, but the pause is
                // recorded and the icon flipped either way.
                mediaPlaybackController.mediaController.transportControls.pause()
            }
            // The offset is taken before recordPause so that the recorded pause uses the current
            // position.
            seekTracker.baseOffset = PlaybackControlsPresenter.currentDuration
            seekTracker.recordPause(true)
            seekTracker.reset()
            setPlayPauseBtn(true)
        }
    }

    /**
     * Apply the play/pause drawable to the play/pause button based on the paused state
     *
     * @param paused        indicates if the player is paused or not
     */
    private fun setPlayPauseBtn(paused: Boolean) {
        // Only the icon change is posted to the main looper. The content description below is set
        // at once, so the two can differ for one loop pass.
        mainHandler.post {
            // A paused player shows the play icon, and a playing one shows the pause icon.
            playPauseBtn.setImageResource(if (paused) playResource else pauseResource)
        }
        // a11y: accessibility content description
        playPauseBtn.setContentDescription(
            (AppManager.dependencyProvider.getLocalizedStrings().getString(
                if (paused) R.string.accessibility_play_button_description else R.string.accessibility_pause_button_label
            ))
        )
    }

    /**
     * Disables the transport controls and the seek bar while catch-up is available for the
     * current session.
     */
    fun updateButtonsEnabled() {
        val session = PlaybackSession.getInstance().session
        // With no session, catch-up counts as unavailable, so the controls stay enabled.
        val catchupAvailable = session != null && session.currentSession?.content?.isCatchupAvailable() == true
        playPauseBtn.setEnabled(!catchupAvailable)
        seekBar.setEnabled(!catchupAvailable)
        forwardBtn.setEnabled(!catchupAvailable)
        rewindBtn.setEnabled(!catchupAvailable)
    }

    final override fun setPlaybackMode(duration: Int) {
        // update seek bar max
        AppLogger.get().debug("MobilePlaybackControlsView", "seek bar max {} ms", duration)
        // The max is in milliseconds. For example, 5400000 ms is passed on as 5400 s for the total
        // label.
        seekBar.max = duration

        // update time ui
        seekbarTotalText.text = ClientUtils.formatDuration(duration / 1000)
    }

    final override fun setSeekRange(value1: Long, value2: Long) {
        AppLogger.get()
            .info("MobilePlaybackControlsView", "set seek range from {} to {}", value1, value2)
        val seekBar = this.seekBar
        // Both ends are set before applyRange so the range is applied once, with the new pair.
        seekBar.startValue = value1.toInt()
        seekBar.endValue = value2.toInt()
        seekBar.applyRange()
        // postInvalidate schedules the redraw and may be called from a non-UI thread.
        seekBar.postInvalidate()
    }

    override fun setLivePlaybackBtnVisibility(isVisible: Boolean) {
        // no live show controls in this view
    }

    override fun setRestartBtnVisibility(isVisible: Boolean) {
        // no implementation in this class
    }

    override fun setSeekThumbVisibility(isContentSeekable: Boolean) {
        if (isContentSeekable) {
            // mutate keeps the alpha change from reaching other drawables that share this thumb's
            // state. Alpha 0 hides the thumb but keeps its size in layout.
            val thumb = seekBar.thumb?.mutate()
            thumb?.alpha = 255
            seekBar.isFocusable = true
        } else {
            val thumb = seekBar.thumb?.mutate()
            thumb?.alpha = 0
            seekBar.isFocusable = false
        }
    }

    override fun setFastForwardBtnVisibility(isVisible: Boolean) {
        val button: View = forwardBtn
        button.clearAnimation()
        // INVISIBLE rather than GONE keeps the neighbouring buttons in place. clearAnimation stops
        // a running animation from overriding the new state.
        button.setVisibility(if (isVisible) View.VISIBLE else View.INVISIBLE)
    }

    override fun setRewindBtnVisibility(isVisible: Boolean) {
        val button: View = rewindBtn
        button.clearAnimation()
        button.setVisibility(if (isVisible) View.VISIBLE else View.INVISIBLE)
    }

    /**
     * Shows the play/pause button only while the full controls are shown and the current
     * media can be sought.
     */
    override fun setPlayBtnVisibility(isVisible: Boolean) {
        val button: View = playPauseBtn
        // When the controls show only as an overlay without the header, or the media cannot be
        // sought, the button is hidden even if isVisible is true.
        val playBtnHasEnoughSpace =
            isVisible && !isOverlayOnlyVisible() &&
                MediaErrorUtils.isPlaybackSeekable(mediaPlaybackController.mediaController)
        button.clearAnimation()
        button.setVisibility(if (playBtnHasEnoughSpace) View.VISIBLE else View.INVISIBLE)
    }

    open fun setControlsViewVisibility(isVisible: Boolean) {
        setVisibility(if (isVisible) View.VISIBLE else View.GONE)
    }

    /**
     * Allow the set of combinations of which-button-visible; the seek bar is always shown.
     *
     * @param isPlayBtnVisible  play/pause button.
     * @param isRewindBtnVisible  skip back button.
     * @param isFastForwardBtnVisible  skip ahead button.
     */
    fun updateControlsVisibility(
        isPlayBtnVisible: Boolean,
        isRewindBtnVisible: Boolean,
        isFastForwardBtnVisible: Boolean
    ) {
        setSeekBarVisibility(true)
        playBackHeaderView.setVisibility(
            View.VISIBLE
        )

        // NOTE: very important to use INVISIBLE (vs. GONE) so that other buttons remain in the same position
        playPauseBtn.setVisibility(if (isPlayBtnVisible) View.VISIBLE else View.INVISIBLE)
        forwardBtn.setVisibility(if (isFastForwardBtnVisible) View.VISIBLE else View.INVISIBLE)
        rewindBtn.setVisibility(if (isRewindBtnVisible) View.VISIBLE else View.INVISIBLE)
    }

    /**
     * Shows/hides the seek bar along with the labels
     *
     * @param isVisible true to show the seek bar; false to hide the seek bar
     */
    open fun setSeekBarVisibility(isVisible: Boolean) {
        if (isVisible) {
            seekControlsHolder.setVisibility(View.VISIBLE)
            // user seek events are handled by this listener
            seekBar.setOnSeekBarChangeListener(seekBarChangeListener)
        } else {
            seekControlsHolder.setVisibility(View.GONE)
            seekBar.setOnSeekBarChangeListener(null)
        }
    }

    /**
     * Hides the Skip button on the UI thread.
     *
     * @param isSkip true if current mode is live and has VOD modifier; false otherwise
     */
    open fun setSkipBtnVisibility(isSkip: Boolean) {
        mainHandler.post {
            skipBtn.setVisibility(View.GONE)
        }
    }

    override fun setPlayBtnState(paused: Boolean) {
        //update play button state
        playPauseBtn.setImageResource(if (paused) playResource else pauseResource)
    }

    override fun setVisibility(visibility: Int) {
        super.setVisibility(visibility)
        // Every time this view becomes visible, the enabled state is refreshed against the current
        // session.
        if (visibility == View.VISIBLE) {
            updateButtonsEnabled()
        }
    }

    /**
     * Set whether or not the "next episode" button is visible.
     *
     * @param isVisible true if the button should be visible; false otherwise.
     */
    abstract override fun setNextEpisodeBtnVisibility(isVisible: Boolean)

    /**
     * @return true if this view is shown while its header is not.
     */
    fun isOverlayOnlyVisible(): Boolean {
        // The view is visible while its header is not, which is the minimized overlay state.
        return getVisibility() == View.VISIBLE && playBackHeaderView.getVisibility() != View.VISIBLE
    }

    // This handles when user drags seek bar to new location
    inner class SeekBarChangeListener : SeekBar.OnSeekBarChangeListener {

        var lastSeekProgress: Int = 0
        var seekingBackward: Boolean = false

        val isSeekAllowed: Boolean
            get() = if (seekingBackward) {
                mediaPlaybackController.isSeekEnabled
            } else {
                mediaPlaybackController.getIsFastForwardEnabled()
            }

        override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
            if (fromUser) {
                // When seeking in this direction is not allowed, keep the thumb at the drag start.
                seekingBackward = progress < lastSeekProgress
                val newProgress = if (isSeekAllowed) progress else lastSeekProgress

                val value = Math.max(
                    Math.min(newProgress, this@MobilePlaybackControlsView.seekBar.endRange), getSeekBarStartRange()
                )
                setSeekBarRange(value)

                visualSeekControlListener?.let { seekControlListener ->
                    val fragment = seekControlListener as MobilePlaybackFragment
                    val previewController = fragment.seekController
                    // A preview is drawn only with trick-play data, preview enabled, a position
                    // within the bar max, and a seek controller.
                    if (fragment.garveTixData != null && fragment.seekPreviewConfig.isEnabled() &&
                        value <= fragment.activeControls!!.seekBarMax && previewController != null
                    ) {
                        // The restriction check takes seconds, so 125400 ms is checked as 125.
                        val restricted = PlaybackControlsPresenter.isSeekPositionRestricted(value / 1000)
                        previewController.updateSeekPreview(value, restricted)
                    }
                }
            }
        }

        override fun onStartTrackingTouch(seekBar: SeekBar) {
            visualSeekControlListener?.let { seekControlListener ->
                val fragment = seekControlListener as MobilePlaybackFragment
                fragment.activeControls!!.playbackControlsHolder.setVisibility(View.INVISIBLE)
                fragment.activeControls!!.playbackBottomButtonHolder.setVisibility(View.INVISIBLE)
                fragment.overlayActionView.setVisibility(View.GONE)
                fragment.overlayActionView.setOnClickListener(null)
            }

            // Stay in overlay mode while user interacts with seekbar
            playbackControlsListener?.let { playbackControlsListener ->
                val fragment = playbackControlsListener as MobilePlaybackFragment
                // Cancelling the pending hide keeps the controls up for the whole drag. The hide
                // timer is restarted in onStopTrackingTouch.
                fragment.handler.removeCallbacks(fragment.hideControlsRunnable)
            }

            // Disable FF/RR buttons to prevent user from doing other actions during this
            forwardBtn.setEnabled(false)
            rewindBtn.setEnabled(false)
            playPauseBtn.setEnabled(false)

            // Now that the user has started dragging, lock out any auto-resume overrides.
            mediaPlaybackController.autoResumeSuppressed = true
            MediaControls.setAutoResume(mediaPlaybackController.mediaController, false)

            val systemNow = TimeUtils.now()
            seekTracker.setSeekStart(systemNow)
            seekTracker.setSeekFrom(seekBar.progress.toLong())

            // Remember where the drag started so disallowed seeks can fall back to it.
            lastSeekProgress = seekBar.progress
        }

        override fun onStopTrackingTouch(seekBarParam: SeekBar) {
            playbackControlsListener?.let { playbackControlsListener ->
                // Resets the timers.
                (playbackControlsListener as MobilePlaybackFragment).resetHideTimer()
            }

            visualSeekControlListener?.let { visualSeekControlListener ->
                val fragment = visualSeekControlListener as MobilePlaybackFragment
                fragment.activeControls!!.playbackControlsHolder.setVisibility(View.VISIBLE)
                fragment.activeControls!!.playbackBottomButtonHolder.setVisibility(View.VISIBLE)
            }
            visualSeekControlListener?.let { seekControlListener ->
                val seekController =
                    (seekControlListener as MobilePlaybackFragment).seekController
                val playbackView = seekController?.holder
                if (playbackView != null) {
                    val bubbleRoot = playbackView.bubbleRoot
                    if (bubbleRoot != null && bubbleRoot.getVisibility() != View.GONE) {
                        // The bubble action is posted only when a bubble exists and is not GONE.
                        playbackView.handler.post(ActionRunnable(bubbleRoot, 10))
                    }
                }
            }
            // This uses the direction from the last onProgressChanged. If no move was reported
            // during this drag, the direction left from an earlier drag applies.
            if (isSeekAllowed) {
                mediaPlaybackController.seekToSeekBarPosition()
                // Restore playback
                if (mediaPlaybackController.isPlaying) {
                    mediaPlaybackController.mediaController.transportControls.play()
                }
                seekTracker.baseOffset = PlaybackControlsPresenter.currentDuration
            } else {
                // The message depends on direction: backward uses the guest-seek string, forward
                // uses the blackout string.
                if (seekingBackward) {
                    ToastHelper.show(
                        context,
                        AppManager.dependencyProvider.getLocalizedStrings().getString(R.string.auth_guest_seek),
                        ToastHelper.Duration.SHORT
                    )
                } else {
                    ToastHelper.show(
                        context,
                        AppManager.dependencyProvider.getLocalizedStrings().getString(R.string.ota_seek_blackout),
                        ToastHelper.Duration.SHORT
                    )
                }
                // A disallowed seek is cancelled rather than applied, so the player stays at its
                // current position.
                mediaPlaybackController.cancelSeek()
            }

            // Enable FF/RR buttons to reset after seek action completes
            forwardBtn.setEnabled(true)
            rewindBtn.setEnabled(true)
            playPauseBtn.setEnabled(true)
        }
    }

    /** The session's metadata changed (e.g. a blackout): the header is bound to the current item again. */
    fun updateMetadata() = stopPlayback()

    /** The live program changed: the header shows the new program. */
    fun onProgramChanged() = updateMetadata()
}
