/*
 * Carries out one deferred piece of work chosen by an integer id. Each branch of run casts the
 * payload to the type its id expects and acts on it, so an id and its payload type must always be
 * given together. Because the class is both a Runnable and an RxJava Action, one object can serve
 * as a plain task or as a completion callback such as doOnComplete. The two secondary constructors
 * fix the id for their payload: batch info gets case 0 and a playback update task gets case 6.
 * Every other id comes from the primary constructor, and any id outside 0 to 18 falls to the last
 * branch, which expects a series recording fragment.
 */
package app.stats

import app.R
import app.aggregator.sections.SectionLoader
import pagedata.ContentLoadListener
import pagedata.ContentPresenter
import app.details.BaseRowsFragment
import app.drm.PlaybackCheck
import app.harmonic.DeferredAction
import app.launcher.RankComparator
import app.media.session3.PlaybackUpdateTask
import app.playback.PlaybackSessionModel
import app.playback5.BackgroundPlaybackFragment
import app.playback5.PlaybackHelper
import app.recording2.SeriesRecordingDetailsRecordedFragment
import app.series.RecordingSeasonProvider
import app.sort.OrderComparator
import app.ui.recording.SeriesRecordingFragment
import com.google.gson.Gson
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.epg.channel
import com.symerex.client.connect.core.device.DeviceManagerHelper
import com.symerex.client.connect.core.device.DeviceSession
import com.symerex.client.connect.core.extensions.AppExtensionRegistry
import com.symerex.client.connect.core.log.AppLogger
import com.symerex.client.connect.core.log.event.browse.LocationEvent
import com.symerex.client.connect.core.media.blackout.BlackoutController
import com.symerex.client.connect.core.media.blackout.BlackoutState
import com.symerex.client.connect.core.media.blackout.ChannelBlackoutController
import com.symerex.client.connect.core.media.constants.MediaConstants.MEDIA_TYPE
import com.symerex.client.connect.core.sequencer.tasks.DeviceRegistration
import com.symerex.client.connect.core.sequencer.tasks.GeoFenceCheck
import com.symerex.client.connect.core.parental.ParentalControlsUseCasePerformer
import com.symerex.client.connect.core.profile.CallbackAdapter
import com.symerex.client.connect.core.util.ClientUtils
import com.symerex.client.connect.core.util.TimeFormatter
import com.symerex.client.connect.mobile.modules.featured.ModuleChildActivity
import com.symerex.client.connect.tv.MediaResumer
import com.symerex.client.connect.tv.android.WatchNextController
import com.symerex.client.mediaengine.PlayerState
import com.symerex.client.util.StringUtils
import com.symerex.client.vending.VendingTask
import android.app.Activity
import io.reactivex.rxjava3.functions.Action
import android.media.AsyncPlayer
import android.support.v4.media.session.PlaybackStateCompat
import java.util.Collections

/**
 * Runs one of several deferred actions, selected by [taskId], against [payload].
 */
class DispatchRunnable(val payload: Any, val taskId: Int) : Runnable, Action {

    /**
     * Makes the batch the payload and selects case 0, the batch logging branch, which is how
     * BatchInfoMapper2 logs a batch after its task completes.
     */
    constructor(handler: ThirdPartyAppStatisticsHandler, batchInfo: ThirdPartyAppStatisticsHandler.BatchInfo) : this (batchInfo, 0)

    /**
     * Makes the playback update task the payload and selects case 6, the live playback and
     * blackout branch.
     */
    constructor(task: PlaybackUpdateTask, timestamp: Long) : this (task as Any, 6)

    /**
     * The payload is cast as soon as a branch starts, so a payload whose type does not match
     * taskId throws ClassCastException before that branch has any effect.
     */
    override fun run() {
        when (taskId) {
            0 -> {
                val batchInfo = payload as ThirdPartyAppStatisticsHandler.BatchInfo
                // Gson turns the batch strings into a JSON tree, so the whole list is written as
                // JSON text in the same log line as the batch number and times.
                val batchJson = Gson().toJsonTree(batchInfo.batchStrings)
                ThirdPartyAppStatisticsHandler.logMessage("Batch Number: " + batchInfo.batchNumber + " batchStartTime: " + batchInfo.batchStartTime + " batchEndTime: " + batchInfo.batchEndTime + " \nBatch Info: " + batchJson)
            }

            1 -> {
                val fragmentRows = payload as BaseRowsFragment
                val dataProvider = fragmentRows.dataProvider
                // These casts require the provider's lists to be ArrayList instances, and any
                // other list type throws here.
                val subscribedContent = dataProvider.availableItems as ArrayList<ContentData>
                val unSubscribedContent = dataProvider.otherItems as ArrayList<ContentData>

                // A source tag on the fragment's content is copied onto every subscribed item,
                // while unsubscribed items keep their own tags.
                if (StringUtils.hasText(fragmentRows.contentData.sourceTag)) {
                    for (content in subscribedContent) {
                        content.sourceTag = fragmentRows.contentData.sourceTag
                    }
                }

                // Existing rows are marked changed across their full range before any new rows are
                // added, and an empty adapter skips the notify call.
                if (fragmentRows.rowsAdapter.size() > 0) {
                    fragmentRows.rowsAdapter.notifyArrayItemRangeChanged(0, fragmentRows.rowsAdapter.size())
                }

                val localizedStrings = AppManager.dependencies
                        .localizedStrings
                // Starts as true, so when there is no subscribed content the unsubscribed row is
                // still added without reading the client setting.
                var unsubscribedVisible = true

                // The subscribed row gets the subscribed title only when unsubscribed content will
                // also be shown. For example, 3 subscribed and 0 unsubscribed items produce one
                // row with empty title and subtitle.
                if (StringUtils.hasItems(subscribedContent)) {
                    unsubscribedVisible = ClientUtils.isShowUnsubscribedContent()
                    fragmentRows.addContentRows(
                            if (unsubscribedVisible && StringUtils.hasItems(unSubscribedContent))
                                localizedStrings.resolveString(R.string.episodes_subscribed_title)
                            else
                                "", "",
                            subscribedContent
                    )
                }

                // Unsubscribed items get their own titled row only when the setting read above
                // allows it, or when no subscribed row was built.
                if (StringUtils.hasItems(unSubscribedContent)) {
                    if (unsubscribedVisible)
                        fragmentRows.addContentRows(
                                localizedStrings.resolveString(R.string.episodes_browse_title),
                                localizedStrings.resolveString(R.string.episodes_browse_subtitle),
                                unSubscribedContent
                        )
                }
            }
            // Logs the simple class name of the check that finished.
            2 -> AppLogger.getInstance().log("d", (payload as PlaybackCheck).javaClass.simpleName + " completed successfully.")
            3 -> (payload as AsyncPlayer).stop()
            4 -> (payload as CallbackAdapter).accept(true)
            5 -> {
                val vendingTask = payload as VendingTask
                // Both pending fields are cleared together, so the task keeps neither a request
                // nor a result afterwards.
                vendingTask.mPendingRequest = null
                vendingTask.mPendingResult = null
            }
            6 -> {
                run {
                    val taskData = payload as PlaybackUpdateTask

                    val playbackSession = taskData.playbackSession
                    val mediaPlayer = playbackSession.playerWrapper?.player

                    // With no player the id becomes the literal "unknown". That value has text, so
                    // it is stored as the period id like any real URL.
                    val mediaId = if (mediaPlayer != null) mediaPlayer.getCurrentUrl() else "unknown"
                    if (StringUtils.hasText(mediaId)) {
                        AppLogger.getInstance().mediaInfo.periodId = mediaId
                    }

                    val mediaController = taskData.mediaController
                    val playbackState = mediaController.playbackState
                    val newState = playbackState.state
                    // Integer division by 1000 turns the state manager's return into the timeline
                    // time that is compared with the program duration below. For example, a return
                    // of 3_600_500 gives 3600.
                    val timelineTime = playbackSession.stateManager.updatePlaybackState(newState, 0L, null, null) / 1000
                    val stateManager = playbackSession.stateManager
                    val mediaTime = stateManager.getPlaybackPosition()

                    val currentSession = playbackSession.currentSession
                    if (currentSession != null) {
                        val blackoutManager = playbackSession.blackoutController
                        if (currentSession.mediaType === MEDIA_TYPE.LIVE) {
                            if (taskData.isShouldResume) {
                                // Without catch-up and time shift the resume check always proceeds
                                var catchupAvailable = true
                                // When catch-up is available and the stream is time-shifted, an
                                // alternate-media blackout in the current program blocks the
                                // resume. Without a channel controller or a program, hasBlackout
                                // stays false and the resume check goes on.
                                if (currentSession.isCatchupAvailable() && stateManager.isTimeShifted()) {
                                    val channelController = blackoutManager.channelController
                                    var hasBlackout = false
                                    if (channelController != null) {
                                        val listenerSession = blackoutManager.playbackListener.getCurrentSession()
                                        val listenerProgram = listenerSession?.getProgramData()
                                        if (listenerProgram != null) {
                                            hasBlackout = channelController.timeline.hasAlternateMediaBlackout(listenerProgram.start_time, listenerProgram.end_time)
                                        } else {
                                            BlackoutController.logMessage("Current program is null, cannot check for blackout.")
                                            hasBlackout = false
                                        }
                                    }
                                    catchupAvailable = !hasBlackout
                                }
                                if (catchupAvailable) {
                                    val program = currentSession.getProgramData()
                                    val currentChannel = currentSession.channelContent.channel

                                    // currentContentStartTime to determine whether content is in startup phase of playback
                                    val currentContentStartTime = playbackSession.sessionListener
                                            .getChannelBufferTime(currentChannel) + 120L
                                    val playerWrapper = playbackSession.playerWrapper
                                    // Startup phase means the player position is at most the
                                    // channel buffer time plus 120. With a buffer of 30 the limit
                                    // is 150, so position 140 qualifies and 160 does not. A
                                    // missing program or player wrapper rules it out.
                                    val mediaIsInStartupPhase = program != null && playerWrapper != null && playerWrapper.getCurrentPosition() <= currentContentStartTime
                                    // Play is sent only for a paused player in its startup phase,
                                    // and never while the channel controller's active state is a
                                    // slate image.
                                    if (mediaIsInStartupPhase && playbackState.state == PlaybackStateCompat.STATE_PAUSED) {
                                        val blackoutController = playbackSession.blackoutController
                                        val imageBlackoutActive = blackoutController != null &&
                                                blackoutController.channelController?.activeState is BlackoutState.SlateImage
                                        if (!imageBlackoutActive) {
                                            AppLogger.getInstance().log("t", "auto-resuming")
                                            mediaController.transportControls.play()
                                        }
                                    }
                                }
                            }

                            val program = currentSession.getProgramData()
                            // When timeline time passes the program duration and no update is
                            // pending, a new session fetch starts. Setting isTriggerUpdate makes
                            // later runs skip this block while the flag stays set.
                            if (program != null && timelineTime > program.duration && !taskData.isTriggerUpdate) {
                                val o = playbackSession.playbackObserver

                                // A new fetch starts only when there is no playback observer or
                                // the previous one is disposed, so a fetch is not started while an
                                // observer is still active.
                                if (o == null || o.isDisposed) {
                                    taskData.isTriggerUpdate = true
                                    taskData.nextProgram = program
                                    taskData.playbackListener.onPlaybackStarted()
                                    AppLogger.getInstance().log("t", "Updating live playback session program")

                                    val channelContent = playbackSession.currentSession?.channelContent
                                    val currentChannel = channelContent?.channel
                                    // shouldResume is the inverse of channel eligibility: an
                                    // eligible channel gives false, and a missing channel gives
                                    // true.
                                    val eligibleForResume = if (currentChannel != null) PlaybackSessionModel.isEligibleForResume(currentChannel) else false
                                    val shouldResume = !eligibleForResume
                                    val r = playbackSession.currentRequest
                                    // The same shouldResume flag goes both into DeferredAction 1
                                    // and directly into fetchSession, together with the task and
                                    // the current request.
                                    val action = DeferredAction(1, taskData, shouldResume)
                                    playbackSession.fetchSession(taskData.content, r!!, shouldResume, action)
                                }
                            }
                        }

                        // Blackout handling runs for every session that is not VOD, live sessions
                        // included.
                        if (currentSession.mediaType !== MEDIA_TYPE.VOD) {
                            val playerWrapper = playbackSession.playerWrapper
                            val player = playerWrapper?.player
                            val isInPlaybackState = player != null && player.state === PlayerState.PLAY
                            val channelController = blackoutManager.channelController
                            // The checks run in order. A transition in progress skips everything.
                            // A stopped player with no slate image is skipped. When no state
                            // transition exists at mediaTime, only program-change detection runs.
                            // Otherwise a seek is issued.
                            if (channelController != null && channelController.transitionInProgress) {
                                AppLogger.getInstance().log("t", "Blackout transition in progress. Skip applying another blackout transition.")
                            } else if (!isInPlaybackState && (channelController == null || channelController.activeState !is BlackoutState.SlateImage)) {
                                AppLogger.getInstance().log("t", "Content is not playing & no active image blackout. No need for blackout transitions.")
                            } else if (blackoutManager.getBlackoutStateTransition(mediaTime) == null) {
                                val currentController = blackoutManager.channelController
                                if (currentController != null) {
                                    val mediaTimeFormatted = TimeFormatter.formatMediaTime(mediaTime)
                                    val blackoutTimeLine = currentController.timeline
                                    // The timeline is looked up by media time. When no program
                                    // covers that time, currentProgram stays unchanged and a later
                                    // run can try again.
                                    val newProgram = blackoutTimeLine.findProgramAt(mediaTime)
                                    if (newProgram == null) {
                                        ChannelBlackoutController.log("No program found for media time $mediaTimeFormatted ($mediaTime).Ignoring program change for now.")
                                    } else {
                                        val previousProgramId = currentController.currentProgram?.program?.id
                                        val programData = newProgram.program
                                        // Programs are compared by id, so a missing previous
                                        // program differs from any program with a non-null id and
                                        // counts as a change.
                                        val isSameProgramId = previousProgramId == programData.id
                                        if (!isSameProgramId) {
                                            val logMessage = "Detected program change. " +
                                                    currentController.currentProgram?.program?.name +
                                                    " -> " +
                                                    programData.name +
                                                    " at timeline time " + mediaTimeFormatted + " (" + mediaTime + ")"
                                            ChannelBlackoutController.log(logMessage)
                                            currentController.currentProgram = newProgram
                                        }

                                        // The entering-program toast runs on a program change or
                                        // when needsRefresh is set. Clearing the flag here means
                                        // one refresh request shows the toast at most once.
                                        if (!isSameProgramId || currentController.needsRefresh) {
                                            // Reset the flag
                                            currentController.needsRefresh = false
                                            ChannelBlackoutController.log("showBlackoutToastOnEnteringProgram() for program: " + programData.name)

                                            // Toasts are considered only while the controller is
                                            // in the primary state. Both blackout kinds are
                                            // checked over the new program's start and end times.
                                            if (currentController.activeState is BlackoutState.Primary) {
                                                val hasImageSlateBlackout = blackoutTimeLine.hasImageSlateBlackout(programData.start_time, programData.end_time)
                                                val hasAlternateMediaBlackout = blackoutTimeLine.hasAlternateMediaBlackout(programData.start_time, programData.end_time)

                                                // Without an entering-program callback nothing is
                                                // logged or shown. The callback's first element is
                                                // cast to BlackoutController, which provides both
                                                // the strings and the toast.
                                                val callback = currentController.enteringProgramCallback
                                                if (callback != null) {
                                                    val message = "Entering Program. hasImageSlateBlackout: $hasImageSlateBlackout, hasAlternateMediaBlackout: $hasAlternateMediaBlackout"
                                                    val owner = callback.first as BlackoutController
                                                    BlackoutController.logMessage(message)
                                                    // When both blackout kinds overlap the program, the
                                                    // image slate message wins over the alternate media
                                                    // one.
                                                    if (hasImageSlateBlackout) {
                                                        owner.showToast(owner.getString(R.string.show_audio_only))
                                                    } else if (hasAlternateMediaBlackout) {
                                                        owner.showToast(owner.getString(R.string.blackout_current_content))
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            } else {
                                // The seek target is mediaTime's offset from the program start,
                                // times 1000. For example, mediaTime 5400 with start 3600 seeks to
                                // 1_800_000, and a zero or negative offset skips the seek.
                                val seekPosition = (mediaTime - currentSession.getProgramData().start_time) * 1000L
                                if (seekPosition > 0L) {
                                    AppLogger.getInstance().log("t", "Invoking seek logic which will apply blackout transition")
                                    mediaController.transportControls.seekTo(seekPosition)
                                }
                            }
                        }
                    }
                }
            }
            7 -> {
                run {
                    val provider = payload as RecordingSeasonProvider
                    // Seasons are sorted in place with OrderComparator(0) before loaded is set, so
                    // any code that checks loaded sees the sorted order.
                    Collections.sort(provider.seasons, OrderComparator(0))
                    provider.loaded = true
                    AppLogger.getInstance().log("m", provider.toString())
                }
            }
            8 -> {
                run {
                    val fragment = payload as BackgroundPlaybackFragment
                    // Builds a new PlaybackHelper from the fragment's navigator and main
                    // controller on each run, and passes false to restartPlayback.
                    PlaybackHelper(fragment.navigator, fragment.mainController)
                            .restartPlayback(false)
                }
            }
            9 -> {
                val activity = payload as Activity
                AppExtensionRegistry.release(activity)
            }
            10 -> {
                run {
                    val performer = payload as ParentalControlsUseCasePerformer
                    // The progress indicator is hidden before the PIN prompt is requested.
                    performer.viewInterface.hideProgress()
                    performer.viewInterface.onPinRequired()
                }
            }
            11 -> {
                //this calls when task successfully complete
                val task = payload as DeviceRegistration
                AppLogger.getInstance().log("DeviceRegistration", "Registration success, complete the task")
                // Only the polling flow passes the stored register response to the registration
                // callback, which may be null. Every flow then completes the task.
                if (DeviceManagerHelper.FlowType.POLLING === task.flowType) {
                    AppLogger.getInstance().log("DeviceRegistration", "Polling Flow, calling deviceRegistrationCallback onSuccess")
                    val cb = task.registrationCallback
                    cb?.onSuccess(DeviceSession.deviceRegisterResponse)
                }
                task.taskComplete()
            }
            12 -> {
                val task = payload as GeoFenceCheck
                AppLogger.getInstance().logFormat(task.logTag, "User is within the GeoFence")
                // The common payload records the passed check before the location event is logged
                // and before the task completes.
                AppLogger.getInstance().commonPayload.locationInfo.LocationCheck = "yes"
                AppLogger.getInstance().logEvent(LocationEvent())
                task.taskComplete()
            }
            13 -> (payload as MediaResumer).screen.refreshView()
            14 -> {
                WatchNextController.logInfo("All watch next data deleted.")
            }
            15 -> {
                run {
                    val presenter = payload as ContentPresenter
                    val request = presenter.request
                    // An episode takes precedence over a series, and when neither is set nothing
                    // is logged or shown.
                    if (request.episode != null) {
                        AppLogger.getInstance().log("c", "Showing Episode Info")
                        (presenter.listener as ContentLoadListener)
                                .onEpisodeLoaded(presenter.request.episode!!)
                    } else if (request.series != null) {
                        AppLogger.getInstance().log("c", "Showing series info")
                        (presenter.listener as ContentLoadListener)
                                .showContent(presenter.request.series!!)
                    }
                }
            }
            16 -> {
                val loader = payload as SectionLoader
                loader.logMessage("Finished Fetching Tiles")
            }
            // Clears the loading flag on the child module source.
            17 -> (payload as ModuleChildActivity.ChildModuleSource).loading = false
            18 -> {
                run {
                    val fragment = payload as SeriesRecordingDetailsRecordedFragment
                    // Progress is hidden and loaded is reset before the seasons are sorted with
                    // RankComparator(2). Sorting happens only when the list is not empty.
                    fragment.hideProgress()
                    fragment.loaded = false

                    val seasonList = fragment.seriesData.seasons

                    if (StringUtils.isNotEmpty(seasonList)) {
                        Collections.sort(seasonList, RankComparator(2))
                    }
                    fragment.hideProgress()
                    // The fragment's episodes field gets the fresh list before the seasons are
                    // copied in, so bindContent reads the sorted seasons.
                    val list = ArrayList<ContentData>()
                    fragment.episodes = list
                    list.addAll(seasonList)
                    fragment.bindContent()

                    val seriesContent = fragment.seriesData.contentData
                    // Series data is reported to contentInfo after binding, and updateEmptyState
                    // runs last, after the episodes list has been filled.
                    AppLogger.getInstance().contentInfo.updateSeriesData(seriesContent)
                    fragment.updateEmptyState()
                }
            }
            else -> {
                // Every id outside 0 to 18 lands here and must carry a SeriesRecordingFragment.
                // The model's options are set on the fragment before the action handler
                // dispatches.
                run {
                    val fragment = payload as SeriesRecordingFragment
                    val config = fragment.seriesRecordingModel
                    fragment.optionsModel = config.options
                    fragment.actionHandler.dispatchAction()
                }
            }
        }
    }
}
