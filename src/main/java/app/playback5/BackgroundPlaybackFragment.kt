/*
 * Hosts a playback session from the shared playback manager and reacts to it through two
 * listeners: the fragment itself for session events, and the inner PlaybackCallback for media
 * controller state changes. Each new controller state drives the screen. BUFFERING starts a
 * one-second delayed action when the browse host is hidden, and a 15-second timeout. PLAYING
 * clears those timers, the loading indicator and the error screen, and starts the standby timer.
 * ERROR either retries silently, up to three times, or goes to handlePlaybackError. That method
 * shows a dialog or the network error screen, then stops playback. The state handlers share
 * pendingContent, playbackPosition, the two timer subscriptions and activeDialog. onCreateView
 * must create the session and register both listeners before any state arrives. onDestroyView and
 * onDestroy undo that registration in reverse.
 */
package app.playback5

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.media.AudioManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.PlaybackStateCompat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import alert.AlertDialogBase
import alert.DismissDispatcher
import app.guide.AppUtils
import browse.BrowseCallback
import app.browse.CallbackDispatcher
import app.ui.util.ClickDispatcher
import androidx.core.content.ContextCompat
import app.di2.AppComponent
import app.error.ErrorDialog
import app.dispatch4.Handlers
import postroll.PostrollController
import postroll.PostrollFragment
import postroll.PostrollTags
import app.errors2.RequestTag
import app.postroll.PostRollEpisodeFetcher
import app.dispatch.MultiTypeCallback
import app.dispatch.MultiRoleCallback
import app.resources.LogHelper
import app.media.PlaybackSession as PlaybackManager
import app.media2.MediaStats
import app.playback.PlaybackSessionModel
import app.player2.BackHandler
import app.player2.ContentProgress
import postroll.PostrollModel
import app.recording.series.ManageRecordingsFragment2
import app.profile.TaskRunnable
import app.media.session3.BlockableFragment
import app.media.session3.PlaybackCallback
import app.media.session3.PlaybackSession
import app.media.session3.SessionHandleImpl
import app.stats.DispatchRunnable
import stats.StatsConsumer
import app.playback3.TaskCallbackDispatcher
import app.screenlock.MobiAudioTrack
import app.garvetix.PauseTimer
import app.garvetix.PlaybackStats
import app.binders.FrameViewHolder
import com.facebook.drawee.view.SimpleDraweeView
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.CoreHandler
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.datasources.ContentDataMapper
import com.symerex.client.connect.core.epg.Channel
import com.symerex.client.connect.core.flow.FlowAction
import com.symerex.client.connect.core.lifecycle.LifecycleTracker
import com.symerex.client.connect.core.log.AppLogger
import com.symerex.client.connect.core.log.event.error.ErrorEvent
import com.symerex.client.connect.core.media.MediaErrorUtils
import com.symerex.client.connect.core.media.constants.MediaSessionType
import com.symerex.client.connect.core.parental.ParentalControls
import com.symerex.client.connect.core.recording.RecordingUtils
import com.symerex.client.connect.core.ui.AnimatedButton
import com.symerex.client.connect.core.util.AudioDeviceListener
import com.symerex.client.connect.core.util.ClientUtils
import com.symerex.client.connect.core.util.DeviceType
import com.symerex.client.connect.core.util.DialogUtils
import com.symerex.client.connect.core.util.FrescoImage
import com.symerex.client.connect.core.util.HDMIListener
import com.symerex.client.connect.core.util.PlaybackProgressHelper
import com.symerex.client.connect.core.util.UserPreferenceUtils
import com.symerex.client.connect.core.util.metadata.TemplateFormatter
import com.symerex.client.connect.tv.BrowseController
import com.symerex.client.connect.tv.TVHdmiListener
import com.symerex.client.connect.tv.TvControllerFragment
import com.symerex.client.connect.tv.multiview.MultiViewFragment
import com.symerex.client.connect.tv.settings.parental.PinChallengeFragment
import com.symerex.client.connect.tv.settings.parental.TVParentalControlOverlay
import com.symerex.client.mediaengine.PlayerBufferingCause
import com.symerex.client.rest.data.ImageData
import com.symerex.client.rest.data.Recording
import com.symerex.client.util.DefaultOptions
import com.symerex.client.util.NetworkUtil
import com.symerex.client.util.StringUtils
import java.util.concurrent.TimeUnit
import com.symerex.client.connect.core.epg.fromChannel

/**
 * Hosts the background playback session: shows simple stream metadata, post-roll artwork and the
 * network error screen, and silently retries or reports playback errors.
 */
class BackgroundPlaybackFragment : Fragment(), PlaybackSession.SessionCallback, BlockableFragment {

    /**
     * Main-thread handler. Controller callbacks are registered with it, so state changes arrive on
     * the UI thread. It also runs the posted UI resets in handlePlaybackError, hideNetworkError
     * and resetPlaybackState.
     */
    val mainHandler: Handler = Handler(Looper.getMainLooper())
    /**
     * Subscription to the profile manager's in-home status publisher. It is opened in onCreate and
     * disposed in onDestroy unless it is already disposed.
     */
    var inHomeStatusSubscription: io.reactivex.rxjava3.disposables.Disposable? = null

    /**
     * Read with !! when a BUFFERING state arrives, so it must be set by then. The other uses check
     * it or pass it on as nullable.
     */
    var navigator: BrowseController? = null
    /**
     * onPrepared reads this with !! whenever no post-roll model is pending. The other uses hand it
     * to helpers as nullable.
     */
    var mainController: TvControllerFragment? = null

    /**
     * All lateinit views are bound in onCreateView before the controller callback is registered,
     * so the state handlers can touch them without an initialization check.
     */
    lateinit var titleText: TextView
    lateinit var artworkView: SimpleDraweeView
    lateinit var postrollImage: SimpleDraweeView
    lateinit var loadingIndicator: ProgressBar
    lateinit var networkErrorLayout: LinearLayout
    lateinit var networkErrorText: TextView
    /**
     * Button shown near the end of content by progressHelper.updateButton. hideControls both hides
     * it and clears its click listener.
     */
    lateinit var actionButton: AnimatedButton

    /**
     * Its isConnected flag is one half of the offline check in handlePlaybackError.
     */
    val networkManager = AppManager.dependencies.networkManager
    /**
     * Resolves the localized texts used in the error dialogs and on the network error screen.
     */
    val resourceProvider = AppManager.dependencies.localizedStrings

    /**
     * Taken from the playback manager right after the session is created in onCreateView, so it is
     * null until then.
     */
    var mediaController: MediaControllerCompat? = null

    /**
     * The one callback instance registered with the controller in onCreateView and unregistered in
     * onDestroyView. Its retryCount therefore survives across state changes until it is reset.
     */
    val mediaCallback = PlaybackCallback()

    /**
     * Turns each distinct controller state into timer, UI and retry actions. Repeated reports of
     * the same state are ignored, apart from recording the playing position.
     */
    inner class PlaybackCallback : MediaControllerCompat.Callback() {

        // The outer fragment, handed to the dismiss listeners of the dialogs shown from
        // handlePlaybackError.
        val fragment: BackgroundPlaybackFragment
            get() = this@BackgroundPlaybackFragment

        // Last state that was acted on. It is set back to null after an error is retried or shown.
        // Otherwise a following ERROR with the same state code would be dropped as a duplicate and
        // never handled.
        private var lastState: PlaybackStateCompat? = null
        // Silent retries made since the last PLAYING state. It is reset by PLAYING, by an error
        // that gets shown, and by clearPlaybackState. While it is below 3, an eligible error is
        // retried instead of shown.
        @JvmField
        var retryCount: Int = 0

        // Example: BUFFERING then BUFFERING again. The first report sets lastState and schedules
        // the timers. The second matches lastState.state, so nothing runs except the position
        // check.
        override fun onPlaybackStateChanged(state: PlaybackStateCompat) {

            var cause: PlayerBufferingCause? = null
            val playbackState = state.state
            if (playbackState == PlaybackStateCompat.STATE_PLAYING) {
                // Recorded on every PLAYING report, even repeated ones. startPlayback3 then
                // resumes from the latest millisecond position it saw.
                playbackPosition = state.position
            }

            // only react on new state
            if (lastState == null || lastState!!.state != playbackState) {
                // Stored before branching. The ERROR branch reads its message and extras back from
                // lastState, which at that point is this same state.
                this.lastState = state;
                // The global playing flag follows the controller: true only for PLAYING and false
                // for every other new state.
                LifecycleTracker.getInstance().playing = playbackState == PlaybackStateCompat.STATE_PLAYING

                if (playbackState == PlaybackStateCompat.STATE_BUFFERING) {

                    // Save the pending content if the playback is switching. This is to know what content we
                    // need to continue if a buffering issue occurs and the player needs to reset.
                    pendingContent = getCurrentContent()

                    // A missing BUFFERING_CAUSE extra, or missing extras, gives NEW_SESSION. The
                    // cause is handed to the delayed action started below.
                    val bufferingCause = state.extras?.getSerializable("BUFFERING_CAUSE") as PlayerBufferingCause?
                    cause = if (bufferingCause == null) PlayerBufferingCause.NEW_SESSION else bufferingCause
                        // Any earlier delayed action is disposed first, so at most one is pending.
                        cancelPlaybackDelay()

                    // The one-second delayed action is only scheduled while the browse host
                    // fragment is hidden. It counts on the computation scheduler and is delivered
                    // on the main thread.
                    if (navigator!!.hostFragment.isHidden) {
                        delayedPlaybackSubscription = io.reactivex.rxjava3.core.Observable.timer(1L, TimeUnit.SECONDS)
                                .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.computation())
                                .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
                                .subscribe(StatsConsumer(3, this@BackgroundPlaybackFragment, cause), MultiRoleCallback(2))
                    }

                    // Timeout for an error network condition
                    if (playbackTimeoutSubscription == null) {
                        // Started only when none is pending, so a second BUFFERING within 15
                        // seconds does not push the timeout back. PLAYING, ERROR and the other
                        // states cancel it.
                        playbackTimeoutSubscription = io.reactivex.rxjava3.core.Observable.timer(15L, TimeUnit.SECONDS)
                                .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
                                .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
                                .subscribe(SeriesCallback(this@BackgroundPlaybackFragment, 0), MultiRoleCallback(2))
                    }
                    return
                } else if (playbackState == PlaybackStateCompat.STATE_PLAYING) {
                    // A successful start restores the full silent-retry budget for the next error
                    // sequence.
                    retryCount = 0
                    cancelPlaybackDelay()
                    cancelTimeoutSubscription()
                    hideNetworkError()
                    // progressTracker is created in onCreate, so the !! holds once the fragment
                    // exists.
                    progressTracker!!.flushPendingTimes()
                    loadingIndicator.setVisibility(View.GONE)

                    // If the standby timer is not running, start it
                    if (StandbyTimer.getInstance().timerObserver == null) {
                        // The observer check means repeated PLAYING states do not restart a
                        // standby timer that is already running.
                        StandbyTimer.getInstance().start();
                    }
                } else if (playbackState == PlaybackStateCompat.STATE_ERROR) {
                    // Timers, the standby timer and the loading indicator are cleared before the
                    // retry decision, so neither a retry nor a dialog starts with a stale timeout
                    // pending.
                    cancelPlaybackDelay();
                    cancelTimeoutSubscription();
                    progressTracker!!.flushPendingTimes();
                    loadingIndicator.setVisibility(View.GONE);
                    StandbyTimer.getInstance().cancel()

                    val lastPlaybackState = lastState
                    val errorMessage = lastPlaybackState?.errorMessage
                    val extras = lastPlaybackState?.extras
                    // Bundle.getLong gives 0 for a missing key, so the code is 0 both with no
                    // extras and with no ERRORCODE entry.
                    val errorCode: Long = if (extras != null) extras.getLong("ERRORCODE") else 0
                    // The value is an empty string when there are no extras. It is null when the
                    // extras lack the key, since Bundle.getString returns null then.
                    val diagnosticCode: String? = if (extras != null) extras.getString("DIAGNOSTIC_CODE") else ""

                    AppLogger.getLogger().logInfo("BackgroundPlaybackFragment", "could not play content due to error: {}", errorMessage)

                    // Runs for every error, before the choice between a silent retry and a dialog.
                    AlertDialogBase.clearCurrent()

                    // One listener serves both paths: its onRetry drives the silent retries below,
                    // and the dialogs in handlePlaybackError use it for their retry and cancel
                    // buttons.
                    val retryListener = ErrorRetryListener(this, errorCode, errorMessage, diagnosticCode)

                    // Do not silently retry when the session has no alternate media id
                    val sessionHandle = playbackSession
                    // With no session, this stays true. With a session, it is true only when a
                    // current request exists and has a non-empty alternateMediaId. A null request
                    // yields "", which makes it false.
                    var hasAlternateId = true
                    if (sessionHandle != null) {
                        val currentRequest = sessionHandle.session.currentRequest
                        hasAlternateId = !StringUtils.isEmpty(if (currentRequest != null) currentRequest.alternateMediaId else "")
                    }

                    val MAX_RETRY = 3
                    // All three conditions must hold. The retry count allows attempts 0, 1 and 2.
                    // When the error comes in at count 3, the code falls through, resets the count
                    // and shows the error.
                    if (hasAlternateId
                        && (MediaErrorUtils.isLiveChannelPlaying() || !ClientUtils.hasActiveSession())
                        && retryCount < MAX_RETRY) {
                        AppLogger.getLogger().logDebug("BackgroundPlaybackFragment", "media sessionWrapper error occurred; retry silently #{}", retryCount)
                        // A device-type and SDK-specific path for this one error code. It always
                        // retries. Attempt 1 also empties the session's video container. Attempt 2
                        // logs an error event and relaunches the startup activity before retrying.
                        // On any other device, this code reaches the list check below instead.
                        if (errorCode == 2147614721L && AppManager.getDeviceType() == DeviceType.FIRE_TV && Build.VERSION.SDK_INT == Build.VERSION_CODES.P) {
                            // This is the count before the increment below, so it is 0, 1 or 2
                            // here.
                            val attempt = retryCount
                            AppLogger.getLogger().logDebug("BackgroundPlaybackFragment", "doDecoderInitErrorWorkaroundOnRetry# {} ", attempt)
                            if (attempt == 1) {
                                AppLogger.getLogger().logDebug("BackgroundPlaybackFragment", "cleanMainplayerVideoView")
                                playbackSession?.session?.let {
                                    (it.viewHolder as? FrameViewHolder)?.container?.let { frameLayout ->
                                            AppLogger.getLogger().logDebug("BackgroundPlaybackFragment", "frameLayout child count = "+ frameLayout.childCount)
                                            // Views are only removed when the container has
                                            // children. A container with no children is left
                                            // untouched.
                                            if (frameLayout.childCount > 0) {
                                                frameLayout.removeAllViews()
                                                AppLogger.getLogger().logDebug("BackgroundPlaybackFragment", "frameLayout.removeAllViews CALLED at silently retry")
                                            }
                                        }
                                }
                            } else if (attempt == 2) {
                                AppLogger.getLogger().logInfo("BackgroundPlaybackFragment", "decoder init error, failed to recover, has to restart app!!!")
                                AppLogger.getLogger().logEvent(ErrorEvent("AUTO_RESTART_APP", "decoder init error, failed to recover, has to restart app!!!", "", AppLogger.getLogger().contentInfo))
                                AppManager.appLifecycle.launchStartupActivity()
                            }
                            retryCount++
                            retryListener.onRetry()

                            // reset the state to null, so we don't check it again in the retried fragment
                            this.lastState = null;
                            return
                        } else if (
                            errorCode != 2181038229L
                            && errorCode != 412L
                            && errorCode != 409L
                            && errorCode != 2147876930L
                            && errorCode != 9L
                            && errorCode != 2147549190L
                        ) {

                            // Network availability is only checked while the fragment is attached,
                            // since that call needs its activity. When detached, "NA" is logged
                            // instead.
                            AppLogger.getLogger().logDebug(
                                    "NET003DEBUG",
                                    "SILENT RETRY ACTIVATED: backgroundplaybackfragment error, errorCode == {} error message from media sessionWrapper == {} network available: {}",
                                    errorCode, errorMessage, if (isAdded) NetworkUtil.isNetworkAvailable(getActivity()) else "NA"
                            )
                            retryCount++
                            retryListener.onRetry()
                            // reset the state to null, so we don't check it again in the retried fragment
                            this.lastState = null;
                            return
                        }
                    }
                    // Reset when an error is shown, so the next error sequence starts with the
                    // full budget.
                    retryCount = 0
                    handlePlaybackError(errorCode, errorMessage, diagnosticCode, retryListener)

                    // reset the state to null, so we don't check it again in the retried fragment
                    this.lastState = null;

                } else {

                    // Only STOPPED drops the pending content. After that, startPlayback3 has
                    // nothing to resume. PAUSED and the other states keep it.
                    if (playbackState == PlaybackStateCompat.STATE_STOPPED) {
                        pendingContent = null
                    }

                    // Cancel any pending playback timeout
                    cancelTimeoutSubscription()
                    // Covers every state other than BUFFERING, PLAYING and ERROR: the timeout,
                    // error screen and loading indicator are cleared.
                    hideNetworkError()
                    progressTracker!!.flushPendingTimes()
                    loadingIndicator.setVisibility(View.GONE)
                }
            }
        }

        // The offline-and-disconnected check runs before any error-code branch and overrides it.
        // Every branch, including the one that only logs, ends in stopping playback.
        fun handlePlaybackError(
            errorCode: Long,
            message: CharSequence?,
            diagnosticCode: String?,
            retryListener: ErrorRetryListener
        ) {
            // When the offline option is set and either the device network or the network manager
            // reports no connection, only the retry/cancel dialog is shown, whatever the error
            // code.
            if (DefaultOptions.defaults.offline
                && (!NetworkUtil.isNetworkAvailable(getContext()) || !networkManager.isConnected)) {
                DialogUtils.showDialog(
                    null,
                    Runnable { retryListener.onCancel() },
                    Runnable { retryListener.onRetry() },
                    R.string.button_OK, R.string.retry, true
                )
            } else if (errorCode == 2181038229L) {
                // Persistent dialog whose message is the NET key with sequence 1, the same key
                // onCreateView puts on the network error text. The retry listener is its callback.
                val requestTag1 = RequestTag("NET")
                requestTag1.sequence = 1
                val key = requestTag1.buildKey()
                val errorMessage = ErrorDialog.Builder()
                errorMessage.persistent = true
                errorMessage.setMessage(key)
                errorMessage.setCallback(retryListener)
                errorMessage.show()
            } else if (errorCode == 412L) {
                // Shown only when no other dialog is tracked in activeDialog, so a second error
                // with this code does not stack a second dialog.
                if (activeDialog == null) {
                    val title = "Don't cross the streams"
                    val builder = ErrorDialog.Builder(title)
                    builder.titleId = R.string.whoops
                    builder.messageId = R.string.drm_error_multiple_devices
                    builder.setTag(diagnosticCode)
                    builder.prepare()
                    builder.dismissListener = DismissCallback(fragment, 0)
                    activeDialog = builder
                    activeDialog?.show()
                }
            } else if (errorCode == 409L) {
                // Same single-dialog guard as the 412 branch, with a different dismiss listener.
                if (activeDialog == null) {
                    val title = "Same Ip Streaming"
                    val builder = ErrorDialog.Builder(title)
                    builder.titleId = R.string.replacement_video
                    builder.messageId = R.string.same_ip_streaming
                    builder.setTag(diagnosticCode)
                    builder.prepare()
                    builder.dismissListener = DismissDispatcher(fragment, 3)
                    activeDialog = builder
                    activeDialog?.show()
                }
            } else if (errorCode == 2147876930L) {
                // Network available and offline option set: the retry/cancel dialog. Network
                // available otherwise: a timeout dialog keyed MED 823, carrying the code and
                // diagnostic. No network: the network error screen with sequence 823.
                if (NetworkUtil.isNetworkAvailable(getContext())) {
                    if (DefaultOptions.defaults.offline) {
                        DialogUtils.showDialog(
                            null,
                            Runnable { retryListener.onCancel() },
                            Runnable { retryListener.onRetry() },
                            R.string.button_OK, R.string.retry, true
                        )
                    } else {
                        val title = "Timeout exception during streaming"
                        val builder = ErrorDialog.Builder(title)
                        builder.titleId = R.string.network_error_timeout_title

                        val errorMessage = resourceProvider.resolveString(R.string.network_error_timeout_streaming)
                        builder.messageId = -1
                        builder.message = errorMessage

                        val requestTag = RequestTag("MED")
                        requestTag.sequence = 823
                        requestTag.nonce = errorCode
                        // A null diagnostic code becomes "" here, so the key is always built with
                        // a string.
                        requestTag.errorCode = diagnosticCode ?: ""

                        builder.code = requestTag.buildKey()
                        builder.setRetryListener(retryListener)
                        builder.show()
                    }
                } else {
                    showNetworkTimeoutError(823, "Timeout exception during streaming, no network available")
                }
            } else if (errorCode == 9L) {
                // Goes straight to the full-screen network error, keyed with sequence 825, without
                // a dialog.
                showNetworkTimeoutError(825, "No internet error during streaming")
            } else if (errorCode == 2147549190L) {
                // Only logged. Playback is still stopped below, like every other branch.
                AppLogger.getLogger().logDebug("BackgroundPlaybackFragment", "playback lost TV connection")
            } else {
                val context = context;
                // Nothing is shown when detached. The dialog also needs the network to be up and
                // no dialog already tracked.
                if (context != null) {
                    var errorMessage = resourceProvider.resolveString(R.string.playback_error)
                    errorMessage += "\n"

                    AppLogger.getLogger().logDebug(
                        "NET003DEBUG",
                        "backgroundplaybackfragment error, errorCode == {} error message from media sessionWrapper == {} network available: {}",
                        errorCode, message, NetworkUtil.isNetworkAvailable(context)
                    )

                    if (activeDialog == null && NetworkUtil.isNetworkAvailable(context)) {
                        // The code is formatted in hex. For example, errorCode 4096 gives the
                        // title "Media error (0x1000)".
                        val title = String.format("Media error (0x%x)", errorCode)
                        val builder = ErrorDialog.Builder(title)
                        builder.messageId = -1
                        builder.message = errorMessage

                        val requestTag = RequestTag("MED")
                        // Generic media errors are keyed MED 26, with the error code as nonce and
                        // the diagnostic code, or "", attached.
                        requestTag.sequence = 26
                        requestTag.nonce = errorCode
                        requestTag.errorCode = diagnosticCode ?: ""

                        builder.code = requestTag.buildKey()
                        builder.setRetryListener(retryListener)
                        activeDialog = builder
                        activeDialog?.show()
                    }
                }
            }
            // Playback is stopped and a reset of the timers and controls is posted to the main
            // handler, after whichever dialog was shown.
            stopPlayback()
            // Posted, so the reset runs on the main thread after this call returns and after any
            // dialog above has been requested.
            mainHandler.post {
                cancelPlaybackDelay()
                cancelTimeoutSubscription()
                hideControls()
                loadingIndicator.visibility = View.GONE
            }
        }
    }

    /**
     * Session callbacks with empty bodies: nothing in this fragment depends on them.
     */
    override fun onProgramUpdated(channel: Channel, type: MediaSessionType, programUpdate: Boolean) {
    }

    override fun onPlaybackStarted() {

    }

    /**
     * A pending post-roll model takes priority. The fragment shows next or upcoming artwork, marks
     * the post-roll finished, may push the post-roll screen, and returns without starting new
     * playback. Otherwise it picks one of four ways to resume.
     */
    override fun onPrepared() {
        hideControls()
        val postrollImage : ImageView? = this.postrollImage
        val postrollController: PostrollController? = TvControllerFragment.postrollController
        if (postrollController != null) {
            AppLogger.getLogger().logDebug(PostrollTags.TAG, "onEndOfMedia: " + postrollController.model)
            val model: PostrollModel? = postrollController.model
            if (model != null) {

                var fragment : Fragment? = null
                if (postrollImage != null) {
                    var imageData : ImageData? = null
                    // The next episode's artwork wins over the upcoming one. If the chosen item is
                    // null or has no artwork, the image stays as it is.
                    if (model.hasNextEpisode()) {
                        val instanceFragment : ContentData? = model.nextEpisode
                        if (instanceFragment != null) {
                            imageData = UserPreferenceUtils.getArtwork(instanceFragment)
                        }
                    } else {
                        val upcomingFragment : ContentData? = model.upcomingEpisode
                        if (upcomingFragment != null) {
                            imageData = UserPreferenceUtils.getArtwork(upcomingFragment)
                        }
                    }
                    if (imageData != null) {
                        postrollImage.visibility = View.VISIBLE
                        val builder = FrescoImage.Builder(postrollImage)
                        builder.setImage(imageData)
                        builder.setPriority(1)
                        builder.load()
                    }
                }
                // Marked finished whether or not the post-roll screen is pushed below.
                postrollController.finished = true
                val navigator = postrollController.navigator
                if (navigator != null) {
                    fragment = navigator.currentFragment
                }
                // The post-roll screen is pushed only when the navigator's back stack is empty and
                // its current fragment is hidden, meaning the player is in front.
                if (navigator != null && navigator.backStack.size() == 0 && fragment != null && fragment.isHidden) {
                    val nextModel = postrollController.model
                    if (nextModel != null) {
                        AppLogger.getLogger().logDebug(PostrollTags.TAG, "Push Postroll Screen")
                        val postrollFragment = PostrollFragment()
                        postrollFragment.model = nextModel
                        postrollController.navigator?.pushFragment(postrollFragment, true)
                        return
                    }
                }
                // Returns in every case where a model exists, so the restart branches below never
                // run after post-roll handling.
                return
            }
        }
        val navigator = navigator
        // Required here. Every resume branch below uses it.
        val mainController = mainController!!
        val artworkView = artworkView
        val localSession = PlaybackManager.getInstance().playerState
        val isLiveMode = mainController.isLiveMode()
        // First case: live mode with a recording in the player state. The recording is re-fetched
        // on the IO scheduler, and the result goes to the subscriber with the navigator and
        // controller.
        if (isLiveMode && localSession != null && localSession.recording != null) {
            val contentData = mainController.userExperienceModel.channelData
            val recording: Recording? = PlaybackManager.getInstance().playerState!!.recording
            RecordingUtils.fetchRecording(recording)
                .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
                .subscribe(PlaybackCallback(mainController, contentData,
                        navigator, recording, 1
                    ), TaskCallbackDispatcher(4, navigator, mainController)
                )
        } else if (ClientUtils.isUserOutOfHome()) {
            artworkView.visibility = View.VISIBLE
            MarketingTileLoader.INSTANCE.loadTile(1, artworkView)
            val contentData = mainController.userExperienceModel.channelData
            if (contentData == null
                    || contentData.type != ContentData.Type.INDIVIDUAL_RECORDING || "ongoing" != contentData.recording.recording_status) {
                navigator!!.pushFragment(ManageRecordingsFragment2(), true)
            }
        } else if (localSession != null && localSession.recording != null && localSession.paused) {
            val channelId = PlaybackManager.getInstance().playerState!!.programContent.program.channel_id;
            val channel = (AppManager.dependencyProvider.component as AppComponent).epgRepository.getChannel(channelId)
            if (channel != null) {
                val data = ContentDataMapper.fromChannel(channel)
                val helper = PlaybackHelper(navigator, mainController)
                helper.playContent(data)
            }
            else {
                // All else fails resume at start
                PlaybackHelper(navigator, mainController).restartPlayback(false)
            }
        } else {
            // Any other case restarts playback with the same false flag as the fallback above.
            PlaybackHelper(navigator, mainController).restartPlayback(false)
        }
    }

    override fun onStopped() {
        // Clears the seek start on every stop, whether or not the block overlay is shown.
        progressTracker!!.seekStartTime = 0

        val navigator = navigator
        val mainController = mainController
        val mediaController = mediaController

        // Skipped while a PIN challenge is already in front, so a second parental block is not
        // stacked over it.
        if (navigator != null  && PlaybackManager.getInstance().playerState != null
                && !(navigator.currentFragment is PinChallengeFragment)) {

            // Display parental control block if needed
            val programContent = PlaybackManager.getInstance().playerState!!.programContent
            if (ParentalControls.isContentBlocked(programContent)) {
                val handler = ParentalKeyHandler(navigator, programContent, mediaController, mainController)
                // The overlay text is the program's rating, taken from the parental-guidance
                // placeholder in the template.
                TVParentalControlOverlay.show(TemplateFormatter.format(programContent, "{parental_guidance_rating}"), navigator, handler, true)
            }
        }
    }

    override fun onMetadata(bs: ByteArray) {
    }

    /**
     * Both start times are cleared, so the next content starts without a pending pause or seek.
     */
    override fun onCompleted() {
        progressTracker!!.pauseStartTime = 0
        progressTracker!!.seekStartTime = 0
    }

    override fun onPositionChanged(position: Long) {

        // The previous shown flag goes in and the helper's answer replaces it, so the button state
        // carries from one position update to the next.
        buttonShown = progressHelper.updateButton(position, actionButton, buttonShown, getCurrentContent())
        // A click action is attached only when the current content has fallback content. The !!
        // assumes a current session whenever the helper reports the button as shown.
        if (buttonShown && getCurrentContent()!!.fallbackContent != null) {
            actionButton.setOnClickListener(ClickDispatcher(this, 6))
        }

    }

    override fun onTracksChanged(list: List<MobiAudioTrack>, currentTrack: MobiAudioTrack) {
    }

    override fun onError(stats: PlaybackStats) {
        // Keeps the latest error statistics on the tracker.
        progressTracker!!.stats = stats
    }

    override fun onSeekCompleted(stats: MediaStats, playbackStats: PlaybackStats) {
        LogHelper.checkString(R.string.startup)
    }

    override fun onProgress(position: Long, runtime: Long) {
    }

    override fun onRelease() {
    }

    override fun onBuffering(event: Int, perc: Long) {
    }


    /**
     * Milliseconds, updated from every PLAYING report. startPlayback3 divides it by 1000, and
     * clearPlaybackState zeroes it.
     */
    var playbackPosition : Long = 0;

    /**
     * Whether the end-of-content button is currently shown. onPositionChanged feeds it back into
     * the helper, and it is reset on catch-up completion and in clearPlaybackState.
     */
    var buttonShown : Boolean = false
    /**
     * Post-roll candidates get their next episode fetched. For any other channel content, the
     * controller's model and finished flag are cleared along with the session's fallbackContent,
     * so onPrepared and the button do not reuse stale data.
     */
    override fun onCatchupCompleted() {
        buttonShown = false
        postrollImage.visibility  = View.GONE
        val localSession = PlaybackManager.getInstance().playerState
        if (localSession != null && localSession.channelContent != null) {
            PostRollEpisodeFetcher()
            if (PostRollEpisodeFetcher.isPostRollCandidate(localSession.channelContent)) {
                PostRollEpisodeFetcher().fetchNextEpisode(localSession.channelContent)
                    .subscribe(CallbackDispatcher(localSession, 22), Handlers(27))
            } else {
                // Clean up
                val controller = TvControllerFragment.postrollController
                controller?.let {
                    it.model = null
                    it.finished = false
                }
                localSession.fallbackContent = null
            }
        }
    }

    /**
     * Built in onCreateView from the media controller.
     */
    lateinit var progressHelper: PlaybackProgressHelper
    /**
     * Created in onCreate. The state handlers and session callbacks read it with !!.
     */
    lateinit var progressTracker: PauseTimer

    /**
     * Created in onCreateView, which first releases any earlier one. It is released again in
     * onDestroyView.
     */
    var playbackSession: SessionHandleImpl? = null
    /**
     * Created once and kept across view recreation. onCreateView registers it and onDestroy
     * unregisters it.
     */
    var hdmiListener: TVHdmiListener? = null

    /**
     * Both timer handles are set back to null by their cancel methods, so a null check means
     * nothing is pending.
     */
    var delayedPlaybackSubscription: io.reactivex.rxjava3.disposables.Disposable? = null
    var playbackTimeoutSubscription: io.reactivex.rxjava3.disposables.Disposable? = null
    /**
     * The error dialog currently tracked. The 412, 409 and generic branches show nothing while it
     * is set.
     */
    var activeDialog: ErrorDialog.Builder? = null
    /**
     * Content captured at the start of buffering, so startPlayback3 knows what to start again. It
     * is cleared by STOPPED and by clearPlaybackState.
     */
    var pendingContent: PlaybackSessionModel? = null

    /**
     * Result of requestVisibleBehind in onPause. While it is true, onResume skips both the
     * deep-link handling and the resume.
     */
    var visibleBehind = false;

    override fun isInteractionBlocked(): Boolean {
        val localSession = playbackSession?.session
        // Delegates to BackHandler with the current session, which may be null before
        // onCreateView.
        return BackHandler.handle(BrowseCallback(this, 3), DispatchRunnable(this, 8), localSession)
    }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)

        // In-home status changes go to the subscriber created here. A failure in the stream is
        // logged with its message.
        inHomeStatusSubscription = AppManager.dependencies.profileManager.inHomeStatusChangedPublisher
            .subscribe(SeriesCallback(this, 1), { error: Throwable -> AppLogger.getLogger().logError("BackgroundPlaybackFragment", "in-home status failed: {}", error.message) })

        AppManager.dependencies.toastStrings
        LogHelper.ToastStrings.logStartup()
        // Must exist before any session callback. The view, and with it the controller callback,
        // is only created after onCreate.
        progressTracker = PauseTimer()
        StandbyTimer.getInstance().clientConfig = AppManager.dependencies.clientConfig
        StandbyTimer.getInstance().profileManager = AppManager.dependencies.profileManager
        // The standby timer is a shared singleton, so each onCreate rewires its config, profile
        // manager and session handler to this fragment.
        StandbyTimer.getInstance().session = CallbackDispatcher(this, 21)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Views are bound first, then the old session is released and a new one created. Only
        // after that are the controller fetched and both listeners registered.
        val rootView = inflater.inflate(R.layout.split_screen, container, false)
        titleText = rootView.findViewById(R.id.splitTitle)
        artworkView = rootView.findViewById(R.id.artworkView)
        postrollImage = rootView.findViewById(R.id.postrollImage)
        loadingIndicator = rootView.findViewById(R.id.loadingIndicator)

        networkErrorLayout = rootView.findViewById(R.id.networkErrorLayout)
        networkErrorText = rootView.findViewById(R.id.networkErrorText)
        // The error text starts with the NET key, sequence 1. showNetworkTimeoutError later
        // replaces it with a MED key.
        val requestTag = RequestTag("NET")
        requestTag.sequence = 1
        val s = requestTag.buildKey()

        val mediaErrorMessage = resources.getString(R.string.network_error) + s
        networkErrorText.text = mediaErrorMessage

        val playerContainer: FrameLayout = rootView.findViewById(R.id.video_container)

        if (playbackSession != null) {
            AppLogger.getLogger().logDebug("BackgroundPlaybackFragment", "release existing session: {}  and creating a new one", playbackSession!!.session.toString())
            playbackSession!!.release()
        }

        actionButton = rootView.findViewById(R.id.actionButton)

        playbackSession = PlaybackManager.getInstance().createSession(activity, playerContainer, "BackgroundPlaybackFragment", this)
        // Get reference to the MediaController
        mediaController = PlaybackManager.getInstance().mediaController

        // Callbacks are delivered on mainHandler, so the state handlers can touch views directly.
        mediaController!!.registerCallback(mediaCallback, mainHandler)
        playbackSession!!.session.addCallback(this);

        // The title is always hidden
        val splitScreen: Boolean? = true
        LogHelper.checkString(R.string.startup)
        if (splitScreen != null) {
            titleText.visibility = View.GONE
        } else {
            titleText.visibility = View.VISIBLE
        }
        progressHelper = PlaybackProgressHelper(mediaController!!);

        // Monitor HDMI cable and audio device events
        if (hdmiListener == null) {
            // Reused if the view is recreated. The audio callback check below then removes the
            // earlier registration.
            hdmiListener = TVHdmiListener()
        }
        val listener: HDMIListener = hdmiListener!!
        // The fragment must be attached here. Registration needs its context.
        val context: Context = context!!
        val filter = IntentFilter()
        filter.addAction("HDMI_CABLE_CONNECTED")
        filter.addAction("HDMI_CABLE_DISCONNECTED")
        val sdkInt = Build.VERSION.SDK_INT
        // Before API 23, audio plug changes come through this broadcast. From 23 onward, the
        // AudioDeviceCallback below is used.
        if (sdkInt < Build.VERSION_CODES.M) {
            filter.addAction("android.media.action.HDMI_AUDIO_PLUG")
        }
        if (sdkInt < Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(listener, filter)
        } else {
            // From API 33, ContextCompat registers with the exported flag, so the custom HDMI
            // actions can be delivered from outside the app.
            ContextCompat.registerReceiver(context, listener, filter, ContextCompat.RECEIVER_EXPORTED)
        }
        if (sdkInt >= Build.VERSION_CODES.M) {
            val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager?
            if (audioManager != null) {
                // The previous audio callback is unregistered before being replaced, so recreating
                // the view never leaves two registered.
                listener.audioDeviceCallback?.let { audioManager.unregisterAudioDeviceCallback(it) }
                val audioDeviceCallback = AudioDeviceListener(listener)
                listener.audioDeviceCallback = audioDeviceCallback
                audioManager.registerAudioDeviceCallback(audioDeviceCallback, null)
            }
        }
        hdmiListener!!.callback = MultiTypeCallback(this, 21)

        return rootView
    }

    /**
     * Undoes onCreate and the registrations from onCreateView. It needs an attached context
     * whenever the HDMI listener exists.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (inHomeStatusSubscription != null && !inHomeStatusSubscription!!.isDisposed) {
            inHomeStatusSubscription!!.dispose()
        }
        cancelTimeoutSubscription()
        cancelPlaybackDelay()
        StandbyTimer.getInstance().cancel()

        val listener: HDMIListener? = hdmiListener
        if (listener != null) {
            val context: Context = context!!
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && listener.audioDeviceCallback != null) {
                val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager?
                if (audioManager != null) {
                    audioManager.unregisterAudioDeviceCallback(listener.audioDeviceCallback)
                }
            }
            context.unregisterReceiver(listener)
            listener.release()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Both listeners are removed before the session is released, so no callback reaches a
        // released session. The !! assumes onCreateView ran.
        playbackSession!!.session.removeCallback(this)
        mediaController?.unregisterCallback(mediaCallback)
        playbackSession!!.release()

        LifecycleTracker.getInstance().playing = false;
    }

    override fun onPause() {
        super.onPause()
        AppLogger.getLogger().logDebug("BackgroundPlaybackFragment", "onPause")

        // On this device type, playback is never kept visible behind and is not paused here.
        if (AppManager.getDeviceType() === DeviceType.FIRE_TV) {
            visibleBehind = false
            return
        }
        var playbackState = 0
        // Below API 26, playback may continue behind other activities. If it is not playing, or
        // the request is refused, it is paused. From API 26, nothing here changes playback, and
        // visibleBehind keeps its last value.
        if (Build.VERSION_CODES.O > Build.VERSION.SDK_INT) {
            // A missing playback state counts as STOPPED, which leads to a false request and a
            // pause.
            playbackState = if (mediaController!!.getPlaybackState() == null) PlaybackStateCompat.STATE_STOPPED else mediaController!!.getPlaybackState()!!.state
            visibleBehind = if (playbackState == PlaybackStateCompat.STATE_PLAYING) {
                requireActivity().requestVisibleBehind(true)
            } else {
                requireActivity().requestVisibleBehind(false)
            }
            AppLogger.getLogger().logDebug("BackgroundPlaybackFragment", "onPause : mVisibleBehind : {}", visibleBehind)

            if (!visibleBehind) {
                mediaController!!.transportControls.pause()
            }
        }
    }

    override fun onResume() {
        super.onResume()

        val navigator = navigator
        if (navigator != null && !visibleBehind) {
            if (ClientUtils.isHptEnabled()) {
                // True whenever the activity has any intent.
                val startedFromLauncher = activity?.intent != null
                val isAlive = navigator.currentFragment is MultiViewFragment

                val intent = activity?.intent
                // A VIEW intent whose flow target is the last channel ends early when the current
                // fragment blocks interaction. One whose target is live always ends early. Both
                // skip the resume.
                if (startedFromLauncher || !isAlive) {

                    if ( intent?.action != null && intent?.data != null ) {
                        val action = intent.action.toString()
                        val flowAction1 = FlowAction(intent.data)
                        if (Intent.ACTION_VIEW == action && FlowAction.TARGET.LAST_CHANNEL.target == flowAction1.target) {
                            if ((navigator.currentFragment as? BlockableFragment)?.isInteractionBlocked() == true) {
                                AppUtils.logScreenView("Media Player")
                                hideControls()
                                return
                            }
                        }
                    }

                    if ( intent?.action != null && intent?.data != null ) {
                        val action = intent.action.toString()
                        val flowAction1 = FlowAction(intent.data)
                        if (Intent.ACTION_VIEW == action && FlowAction.TARGET.LIVE.target == flowAction1.target) {
                            AppUtils.logScreenView("Media Player")
                            hideControls();
                            return
                        }
                    }
                }
            }

            // Resume paused playback
            val mediaController = mediaController
            // Only a PAUSED state is resumed. Other states are left to the session.
            if (mediaController != null && mediaController.playbackState?.state == PlaybackStateCompat.STATE_PAUSED) {
                mediaController.transportControls.play()
            }

            AppLogger.getLogger().logDebug("BackgroundPlaybackFragment", "onResume : startPlayback()")
        }


        // Runs on every path that reaches the end, including when visibleBehind or a missing
        // navigator skips the block above.
        AppUtils.logScreenView("Media Player")
        hideControls();
    }

    override fun onStop() {
        super.onStop();
        AppLogger.getLogger().logDebug("BackgroundPlaybackFragment", "onStop")
        // The standby timer is cancelled and playback stopped on every stop. onResume only resumes
        // if the state is PAUSED.
        StandbyTimer.getInstance().cancel()
        stopPlayback();
    }

    /**
     * Safe to call repeatedly. Disposal is skipped when there is nothing to dispose, and the
     * handle always ends as null.
     */
    fun cancelTimeoutSubscription() {
        if (playbackTimeoutSubscription != null && !playbackTimeoutSubscription!!.isDisposed) {
            playbackTimeoutSubscription!!.dispose()
        }
        playbackTimeoutSubscription = null
    }

    fun hideNetworkError() {
        // Work is posted only when the error layout is visible. Otherwise the call is a no-op.
        if (networkErrorLayout.visibility == View.VISIBLE) {
            AppLogger.getLogger().logDebug("BackgroundPlaybackFragment", "Hiding network error screen")
            mainHandler.post(TaskRunnable(this, 20))
        }
    }

    fun hideControls() {
        // Also used as the reset path from handlePlaybackError, onPrepared, onResume and
        // clearPlaybackState.
        actionButton.setVisibility(View.GONE)
        actionButton.setOnClickListener(null)
    }

    /**
     * Cancel playback delay
     */
    fun cancelPlaybackDelay() {
        // Same idempotent pattern as cancelTimeoutSubscription.
        if (delayedPlaybackSubscription != null && !delayedPlaybackSubscription!!.isDisposed) {
            delayedPlaybackSubscription!!.dispose()
        }
        delayedPlaybackSubscription = null
    }

    /**
     * Shows the network error screen with a "MED" error code built from [nonce].
     */
    fun showNetworkTimeoutError(nonce: Int, reason: String) {
        // The !! requires a live session. The session's debug info is logged with the reason.
        AppLogger.getLogger().logDebug("NET008DEBUG", "Showing network timeout error due to {}, most recent connection records: {}", reason, playbackSession!!.session.getDebugInfo())
        val requestTag = RequestTag("MED")
        requestTag.sequence = nonce
        val code = requestTag.buildKey()
        // The text is the localized network error, a space, then the MED key. For example, nonce
        // 825 gives the key built from MED with sequence 825.
        var mediaErrorMessage = CoreHandler.concat3(resourceProvider.resolveString(R.string.network_error), " ", code)
        AppLogger.getLogger().logEvent(ErrorEvent("Generic network error", mediaErrorMessage, "Network Error", AppLogger.getLogger().contentInfo))
        networkErrorText.text = mediaErrorMessage
        // Stays visible until hideNetworkError runs on the next PLAYING or non-error state, or
        // until clearPlaybackState.
        networkErrorLayout.visibility = View.VISIBLE
        AppLogger.getLogger().logInfo("BackgroundPlaybackFragment", "Showing network error screen : {} message : {}", reason, mediaErrorMessage)
    }

    /**
     * Stops playback and posts the playback state reset to the main handler
     */
    fun resetPlaybackState() {
        // Playback stops at once. The clearing of state and views waits until the posted task runs
        // on the main thread.
        stopPlayback()
        mainHandler.post { clearPlaybackState() }
    }

    /**
     * Start playing the pending content from the last known position
     */
    fun startPlayback3(autoResume: Boolean) {
        AppLogger.getLogger().logDebug("BackgroundPlaybackFragment", "Starting playback")
        // This does nothing when pendingContent is null. Paused content resumes its program and
        // live content its channel. resumePosition comes from the last PLAYING position, e.g. 125400 ms
        // gives 125.
        val currentContent = pendingContent
        if (currentContent != null) {
            val helper = PlaybackHelper(navigator, mainController)
            val data = ContentProgress(if (currentContent.paused) currentContent.programContent else currentContent.channelContent)
            data.autoResume = autoResume
            // Whole seconds, truncated by integer division.
            data.resumePosition = playbackPosition / 1000
            helper.startPlayback(data)
        }
    }

    fun stopPlayback() {
        val mediaController = mediaController
        if (mediaController != null) {
            // Does nothing when no controller exists. The !! relies on the session and controller
            // both being set in onCreateView.
            mediaController.transportControls.stop()
            playbackSession!!.session.blackoutController.log("Invoking Stop Playback")
        }
    }

    fun getCurrentContent(): PlaybackSessionModel? {
        // Null before onCreateView.
        return if (playbackSession != null) playbackSession!!.session.currentSession else null
    }

    /**
     * The screen's playback state after a stop that ends the viewing (sign-out): no retry budget
     * used, no pending content or position, no pending timers and nothing shown over the player.
     */
    fun clearPlaybackState() {
        // The retry budget is cleared together with the screen state, so the next viewing starts
        // fresh.
        mediaCallback.retryCount = 0
        pendingContent = null
        playbackPosition = 0
        buttonShown = false
        // Both timers are cancelled here, so neither timeout nor delayed action can fire after the
        // reset.
        cancelPlaybackDelay()
        cancelTimeoutSubscription()
        hideControls()
        loadingIndicator.visibility = View.GONE
        postrollImage.visibility = View.GONE
        artworkView.visibility = View.GONE
        networkErrorLayout.visibility = View.GONE
    }

    /** Starts the TV's playback once the start-up steps are done: the last watched channel, else the current one. */
    fun launchPlayer() {
        // The two flags are passed as they stand to the helper that picks the channel.
        PlaybackHelper(navigator, mainController).resolveInitialChannel(false, true)
    }

    /**
     * The prompt shown over the end of the playback (the next-episode action button): any key but
     * ENTER hides it (TvControllerFragment.onKeyUp). Null before the view exists.
     */
    val slugger: View?
        get() = if (::actionButton.isInitialized) actionButton else null

    /** Hides the end-of-playback prompt (see [slugger]). */
    fun hideSlugger() {
        hideControls()
    }

    /**
     * The boot sequence ended without any step leaving the start screen (LoginStatusChangeController,
     * its only user): the TV's playback starts behind the home screen, as [launchPlayer] does.
     */
    fun stopBackToHome() {
        launchPlayer()
    }
}
