/*
 * Routes a user's recording request for one piece of content to a recording operation and carries
 * that operation through an optional confirmation, a loading state, and success or error handling.
 * getRecordingAction turns the content type and recording status into an integer action code.
 * handleAction resolves shared references and checks restrictions, then executeActionType sends
 * each code to a method that builds a Completable from RecordingManager. executeAction and
 * subscribeAction subscribe that Completable and deliver its result on the main thread, keeping
 * the current subscription in pendingObserver. All UI goes through presenter, which must be set
 * before most methods run and is released by dispose.
 */
package com.symerex.client.connect.core.recording

import app.dispatch.MultiRoleCallback
import blackout.BlackoutMapper
import cancel.CancelConfirmConsumer
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.ErrorConsumer
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.datasources.ContentDataMapper
import com.symerex.client.connect.core.featureflags.FeatureFlags
import com.symerex.client.connect.core.log.AppLogger as LogManager
import com.symerex.client.connect.core.media.blackout.BlackoutAPI
import com.symerex.client.connect.core.recording.seriesoptions.SeriesOptionsRepository
import com.symerex.client.connect.core.ui.ToastHelper
import com.symerex.client.connect.core.util.FeatureFlags as AppUtils
import com.symerex.client.connect.core.util.ImmutableMap
import com.symerex.client.connect.core.util.RestrictionDialogs
import com.symerex.client.rest.data.Recording
import com.symerex.client.util.StringUtils as CommonUtils
import com.symerex.client.util.TimeUtils
import confirm.ConfirmClickListener
import dialog.ConfirmDialog
import dialog.NamedConfirmConsumer
import entitlement.RecordingEntitlement
import entitlementui.EntitlementCallback
import episodes.EpisodeErrorConsumer
import errors.RecordErrorConsumer
import app.scheduler.AndroidSchedulers
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.functions.Action
import io.reactivex.rxjava3.functions.Consumer
import io.reactivex.rxjava3.internal.observers.CallbackCompletableObserver
import io.reactivex.rxjava3.internal.operators.single.SingleDelayWithCompletable
import io.reactivex.rxjava3.internal.operators.single.SingleFlatMap
import io.reactivex.rxjava3.schedulers.Schedulers
import kotlin.NoWhenBranchMatchedException
import mapping.BlackoutCheckMapper
import moviedelete.MovieDeleteAction
import notify.NamedMessageAction
import recordconfirm.ConfirmConsumer
import recordconfirm.MessageAction
import recordingpresenter.PresenterAction
import removal.ContentRunnable
import stop.StopConfirmConsumer

abstract class RecordingActionHandler {
    /**
     * Most methods dereference this with !!, so calling them while it is null throws
     * NullPointerException. dispose releases it and sets it back to null.
     */
    @JvmField
    var presenter: RecordingActionBase? = null
    /**
     * Holds the subscription that subscribeAction made most recently. Before subscribing a new
     * action, subscribeAction disposes the old one if it is still running, so only the newest
     * action's handlers can fire. dispose and cancel clear it.
     */
    @JvmField
    var pendingObserver: CallbackCompletableObserver? = null
    /**
     * When true, getRecordingState returns 8 for a recording flagged delete_on_hold, before any
     * other check runs.
     */
    @JvmField
    var ignoreDeleteOnHold = false
    /**
     * Read in two places. In recordOrNotify, 6 suppresses the not-entitled dialog. In
     * getRecordingState, 3 makes a completed movie take the non-live branch and skips the
     * do-not-delete code 12.
     */
    @JvmField
    var actionMode = STATUS_NONE

    /**
     * Disposes the pending action before releasing the presenter. After this call, every method
     * that uses presenter!! throws until a new presenter is assigned.
     */
    open fun dispose() {
        val presenter = presenter
        val observer = pendingObserver
        if (observer != null && !observer.isDisposed) {
            observer.dispose()
            pendingObserver = null
        }
        if (presenter != null) {
            presenter.release()
            this.presenter = null
        }
    }

    /**
     * Entitled content is checked for a blackout on an io thread. The mapped result goes to
     * BlackoutResultConsumer on the main thread, and failures go to RecordErrorConsumer. For
     * content that is not entitled, a dialog is shown, except when actionMode is 6: then nothing
     * happens and recordingCallback is not called here.
     */
    fun recordOrNotify(contentData: ContentData, recordingCallback: RecordingResultCallback) {
        if (RecordingEntitlement.isEntitled(contentData)) {
            SingleFlatMap(checkBlackout(contentData), BlackoutCheckMapper(8)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(BlackoutResultConsumer(0, contentData, recordingCallback, this), RecordErrorConsumer(this, contentData, recordingCallback, 1))
        } else if (actionMode != 6) {
            val presenter = presenter!!
            RestrictionDialogs.showNotEntitled(contentData, presenter.context, EntitlementCallback(8, presenter, recordingCallback))
        }
    }

    /**
     * The usual entry point. It recomputes the action code from the current recording state each
     * time, so repeated calls can lead to different operations.
     */
    fun performAction(contentData: ContentData, recordingCallback: RecordingResultCallback) {
        handleAction(getRecordingAction(contentData), contentData, recordingCallback)
    }

    /**
     * Code 6 skips both shared-reference resolution and the restriction check. For a shared
     * reference, resolveSharedRef may return a single episode, the shared item itself, or null.
     * With null, a toast is shown and the callback is told the action was cancelled.
     */
    fun handleAction(action: Int, contentData: ContentData, recordingCallback: RecordingResultCallback) {
        if (action == 6) {
            runAction(action, contentData, recordingCallback)
        } else {
            var resolvedContentData: ContentData? = contentData
            if ("shared_ref" == contentData.refType) {
                resolvedContentData = resolveSharedRef(contentData)
                if (resolvedContentData == null) {
                    val presenter = presenter!!
                    ToastHelper.show(presenter.context, presenter.dictionary.getString(2132017398), ToastHelper.Duration.LONG)
                    RecordingActionBase.notifyCancelled(recordingCallback)
                    return
                }
            }
            // When actions are restricted, the callback gets result 0 with an empty message and
            // false before the restriction message is shown, so the caller is not left waiting.
            if (!AppUtils.isActionRestricted()) {
                runAction(action, resolvedContentData!!, recordingCallback)
            } else {
                recordingCallback.onResult(0, "", false)
                RestrictionDialogs.showRestrictedMessage()
            }
        }
    }

    /**
     * Open so subclasses can intercept actions. The default passes no retry callback, so code 10
     * does nothing when it arrives through here.
     */
    open fun runAction(action: Int, contentData: ContentData, recordingCallback: RecordingResultCallback) {
        executeActionType(contentData, action, recordingCallback, null)
    }

    /**
     * Dispatch on the action code. Code 8 only logs. Code 10 needs a retryCallback. Codes without
     * a branch, such as 13 from getRecordingState, run nothing and leave recordingCallback
     * uncalled.
     */
    fun executeActionType(contentData: ContentData, action: Int, recordingCallback: RecordingResultCallback, retryCallback: RetryCallback?) {
        when (action) {
            1 -> recordOrNotify(contentData, recordingCallback)
            // Code 2 schedules a recording without a confirmation step. On success it runs
            // PresenterAction, and the result is reported as action 2.
            2 -> {
                val completable = RecordingManager.scheduleRecording(contentData)
                val presenter = presenter!!
                executeAction(contentData, completable, null, PresenterAction(presenter, 10), recordingCallback, 2, null)
            }
            3 -> recordSingleProgram(contentData, recordingCallback)
            4 -> startRecording(contentData, recordingCallback)
            // Code 5 queues a recording refresh behind a CancelConfirmConsumer confirmation.
            // recordingCallback goes to the consumer and to CancelActionTask, not to executeAction
            // itself.
            5 -> {
                val subscribeOn = RecordingManager.queueRecordingRefresh()
                val completable = subscribeOn.hide()
                val presenter = presenter!!
                executeAction(contentData, completable, CancelConfirmConsumer(7, presenter, recordingCallback), CancelActionTask(1, contentData, recordingCallback, this), null, 1, null)
            }
            6 -> recordViaPresenter(contentData, recordingCallback)
            // Code 7 keeps only the shared assets that are both recordable and entitled. Example:
            // of three assets, only one qualifies and the picker is not forced, so performAction
            // reruns on that asset with its own action code. With zero or several qualifying
            // assets, a blackout check runs and its result reaches BlackoutResultConsumer in mode
            // 1.
            7 -> {
                val contentDataList = contentData.sharedRefAssets
                val programEpisodes = ArrayList<ContentData>()
                for (contentDatum in contentDataList) {
                    val programData = contentDatum.programData
                    if (RecordingUtils.isRecordable(programData) && RecordingEntitlement.isEntitled(contentDatum)) {
                        programEpisodes.add(contentDatum)
                    }
                }
                if (!AppUtils.isSharedRefPickerForced() && programEpisodes.size == 1) {
                    performAction(programEpisodes[0], recordingCallback)
                } else {
                    SingleFlatMap(checkBlackout(contentData), BlackoutMapper(8)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(BlackoutResultConsumer(1, contentData, recordingCallback, this), ErrorConsumer(4))
                }
            }
            8 -> LogManager.getLogger().error("O", "Tried to handle recording action for non-recording ContentData")
            9 -> cancelRecordingTask(contentData, recordingCallback)
            // Code 10 stops the recording with the flag set to true, reports the result as action
            // 3, and passes the retry callback on.
            10 -> if (retryCallback != null) {
                executeAction(contentData, RecordingManager.stopRecording(contentData, true), null, null, recordingCallback, 3, retryCallback)
            }
            11 -> stopRecording(contentData, recordingCallback)
            12 -> presenter!!.showProtectedRecording(contentData, recordingCallback)
        }
    }

    /**
     * Content that has no program, recording or series-recording data is rejected with a log line
     * unless it is a channel or a series. When a runnableConsumer is given, the subscription is
     * wrapped in SubscribeActionTask and handed to it. The consumer may run it later or never. An
     * exception from accept is logged and swallowed, so the callback is not notified. With no
     * consumer, the action is subscribed at once.
     */
    fun executeAction(contentData: ContentData, completable: Completable, runnableConsumer: Consumer<Action>?, onNetworkFail: Action?, recordingCallback: RecordingResultCallback?, action: Int, retryCallback: RetryCallback?) {
        if (contentData.programData == null && contentData.recording == null && contentData.seriesRecording == null) {
            val type = contentData.type
            if (type != ContentData.Type.CHANNEL && type != ContentData.Type.SERIES) {
                LogManager.getLogger().error("O", "Tried to handle recording action for non-recording ContentData")
                return
            }
        }
        if (runnableConsumer != null) {
            try {
                // The consumer decides when the action is actually subscribed, e.g. after a confirmation
                runnableConsumer.accept(SubscribeActionTask(action, completable, onNetworkFail, runnableConsumer, contentData, retryCallback, recordingCallback, this))
            } catch (e: Throwable) {
                LogManager.getLogger().error("O", "Exception while trying to accept action " + e.message)
            }
        } else {
            subscribeAction(contentData, completable, runnableConsumer, onNetworkFail, recordingCallback, action, retryCallback)
        }
    }

    /**
     * Shows the loading state, then disposes any unfinished earlier action so its handlers cannot
     * run afterwards. ActionRetryHandler is the completion handler and ActionResultHandler the
     * error handler, and both run on the main thread. The cast holds because RxJava3's
     * two-callback subscribe returns a CallbackCompletableObserver.
     */
    fun subscribeAction(contentData: ContentData, completable: Completable, runnableConsumer: Consumer<Action>?, onNetworkFail: Action?, recordingCallback: RecordingResultCallback?, action: Int, retryCallback: RetryCallback?) {
        presenter!!.showLoading()
        val previousObserver = pendingObserver
        if (previousObserver != null && !previousObserver.isDisposed) {
            previousObserver.dispose()
        }
        pendingObserver = completable.observeOn(AndroidSchedulers.mainThread()).subscribe(ActionRetryHandler(action, completable, onNetworkFail, runnableConsumer, contentData, retryCallback, recordingCallback, this), ActionResultHandler(this, onNetworkFail, recordingCallback, action, contentData)) as CallbackCompletableObserver
    }

    /**
     * Schedules the program behind a ConfirmConsumer confirmation. On success it runs
     * RecordingSuccessAction, and the result is reported as action 2.
     */
    fun recordSingleProgram(contentData: ContentData, recordingCallback: RecordingResultCallback) {
        val completable = RecordingManager.scheduleRecording(contentData)
        val presenter = presenter!!
        executeAction(contentData, completable, ConfirmConsumer(5, presenter, recordingCallback), RecordingSuccessAction(1, presenter), recordingCallback, 2, null)
    }

    /**
     * Shows blocking progress, then runs EpgController for every episode through
     * flatMapCompletable. All of them share one ActionFlags. SingleDelayWithCompletable emits that
     * same flags object only after every episode completable has finished, so
     * EpisodesRecordedConsumer sees any flag the episodes set. For example, with four episodes it
     * receives count 4. The first episode error goes to EpisodeErrorConsumer.
     */
    fun recordEpisodes(seriesRecordingTask: SeriesRecordingTask, recordingCallback: RecordingResultCallback) {
        presenter!!.showBlockingProgress()
        val count = seriesRecordingTask.episodes.size
        val title = seriesRecordingTask.title
        val episodes = seriesRecordingTask.episodes
        val flags = ActionFlags()
        val episodesCompletable = Observable.fromIterable(episodes).flatMapCompletable(EpgController(flags, 0))
        val flagsSingle = Single.just(flags)
        SingleDelayWithCompletable(flagsSingle, episodesCompletable).observeOn(AndroidSchedulers.mainThread()).subscribe(EpisodesRecordedConsumer(this, seriesRecordingTask, title, count, recordingCallback), EpisodeErrorConsumer(this, seriesRecordingTask, recordingCallback, 2))
    }

    /** [recordWithPostRoll] for a caller that only needs to hear that the action has ended ([onDone]). */
    fun recordWithPostRoll(contentData: ContentData, onDone: () -> Unit) =
        recordWithPostRoll(contentData, RecordingResultCallback { _, _, _ -> onDone() })

    /**
     * Looks up the stored post-roll duration in a fixed order. If a series recording is scheduled
     * on any channel (null channel), its duration is used. Otherwise it uses the recording for the
     * content's program id, or, when there is no program data, the recording for the recording's
     * program_id. If nothing is found, the duration stays empty.
     */
    fun recordWithPostRoll(contentData: ContentData, recordingCallback: RecordingResultCallback) {
        val isSeries = RecordingUtils.hasScheduledRecordingOnChannel(contentData.seriesId, null)
        val isSeriesRecording = RecordingUtils.hasScheduledRecordingOnChannel(contentData.seriesId, null)
        var postRollDuration = ""
        if (isSeriesRecording) {
            val seriesRecording = RecordingUtils.getSeriesRecording(contentData.seriesId)
            if (seriesRecording != null) {
                postRollDuration = seriesRecording.post_roll_duration
            }
        } else {
            val programData = contentData.programData
            if (programData != null) {
                val recording = RecordingUtils.getRecordingForProgram(programData.id)
                if (recording != null) {
                    postRollDuration = recording.post_roll_duration
                }
            } else {
                val recording = contentData.recording
                if (recording != null) {
                    val programRecording = RecordingUtils.getRecordingForProgram(recording.program_id)
                    if (programRecording != null) {
                        postRollDuration = programRecording.post_roll_duration
                    }
                }
            }
        }
        // An empty duration gives 0, while a non-numeric one makes parseInt throw
        // NumberFormatException. For example, "30" becomes 30 and is passed as both PostRollSettingsModel
        // arguments.
        val duration = if (CommonUtils.hasText(postRollDuration)) Integer.parseInt(postRollDuration) else 0
        // The presenter applies the settings. PostRollDurationUpdater receives the outcome
        // together with recordingCallback.
        presenter!!.updateRecording(contentData, isSeries, PostRollSettingsModel(duration, duration), PostRollDurationUpdater(this, contentData, recordingCallback))
    }

    /**
     * Returns the code that handleAction dispatches on. Code 8 means no recording action applies,
     * because recordings are disabled or the type is unsupported. Example: for ordinals 8 or 9
     * where resolveSharedRef returns the shared item itself and it has assets, the result is 7,
     * the picker path.
     */
    fun getRecordingAction(contentData: ContentData): Int {
        var state: Int
        if (!FeatureFlags.enableRecordings) {
            state = 8
        } else {
            // Matched by the ordinal of ContentData.Type
            state = when (contentData.type.ordinal) {
                3, 6 -> getRecordingState(contentData)
                // When a series is scheduled on any channel the code is 6, which goes to
                // recordViaPresenter. Otherwise it is 9, which cancels through
                // cancelRecordingTask.
                5, 7 -> if (RecordingUtils.hasScheduledRecordingOnChannel(contentData.seriesId, null)) 6 else 9
                8, 9 -> {
                    val episode = resolveSharedRef(contentData)
                    if (episode == null) {
                        if (RecordingUtils.hasScheduledRecordingOnChannel(contentData.seriesId, null)) 6 else 8
                    } else {
                        if (CommonUtils.isNotEmpty(episode.sharedRefAssets)) 7 else getRecordingState(episode)
                    }
                }
                else -> 8
            }
        }
        return state
    }

    /**
     * The checks run in a fixed order. First, a delete-on-hold recording that is being ignored
     * returns 8. Next, a series scheduled on this channel returns 6. Next, content with no
     * recording that is not recordable returns 8. Only then is the status read, taken from
     * programData when present, otherwise from the recording, otherwise empty. Example: a movie
     * with status "scheduled" gives 2 when not live and 3 when live. A non-movie gives 6. An empty
     * or unknown status gives 1.
     */
    fun getRecordingState(contentData: ContentData): Int {
        val recording: Recording?
        recording = if (contentData.type === ContentData.Type.INDIVIDUAL_RECORDING) {
            RecordingManager.getRecording(contentData.id)
        } else if (contentData.type === ContentData.Type.PROGRAM) {
            RecordingManager.recordingStorage.findRecordingByProgramId(contentData.id)
        } else {
            null
        }
        if (ignoreDeleteOnHold && recording != null && recording.delete_on_hold) {
            return 8
        }
        if (RecordingUtils.hasScheduledRecordingOnChannel(contentData.seriesId, contentData.channelId)) {
            return 6
        }
        if (recording == null && !RecordingUtils.isRecordable(contentData.programData)) {
            return 8
        }
        val programData = contentData.programData
        val recordingStatus = if (programData != null) RecordingUtils.getRecordingStatus(programData) else if (recording != null) recording.recording_status else ""
        val isMovie = contentData.contentType === ContentData.ContentType.MOVIE
        val isLive = contentData.isLive
        return when (recordingStatus) {
            "completed", "partial", "discontinuity" -> if (isMovie) if (actionMode == 3 || !isLive) {
                if (AppUtils.isDoNotDeleteEnabled() && RecordingUtils.withRecordingData(contentData).recording?.do_not_delete == true && actionMode != 3) 12
                else {
                    val heldRecording = RecordingUtils.withRecordingData(contentData).recording
                    if (AppUtils.isDeleteOnHoldEnabled() && heldRecording != null && heldRecording.delete_on_hold == true) 13 else 4
                }
            } else {
                5
            } else {
                if (isLive) 5 else 6
            }
            "ongoing" -> if (isMovie) 3 else 6
            "scheduled", "pending_recording_initiated" -> if (isMovie) if (isLive) 3 else 2 else 6
            "pending_recording_cancelled", "recording_completed_cancelled" -> if (isLive) 5 else 1
            "pending_recording_deleted" -> 1
            "error" -> 1
            else -> 1
        }
    }

    /**
     * Loads the series options on an io thread. HandlerCallback receives the result on the main
     * thread, and HandlerTask receives any error.
     */
    fun loadSeriesOptions(contentData: ContentData, recordingCallback: RecordingResultCallback) {
        presenter!!.showLoading()
        val seriesOptionsHolder = SeriesOptionsHolder(contentData, SeriesOptionsRepository(AppManager.appContext))
        seriesOptionsHolder.loadOptions().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(HandlerCallback(this, recordingCallback, contentData), HandlerTask(this, seriesOptionsHolder, recordingCallback, 1))
    }

    /**
     * Does nothing when the task or the presenter is null. The episode list must not be empty,
     * because the first episode's title fills {SERIES_TITLE}. With more than one episode the
     * plural message is used. Only the positive button starts EpisodeRecordingTask.
     */
    fun confirmEpisodeRecording(seriesRecordingTask: SeriesRecordingTask?, recordingCallback: RecordingResultCallback) {
        val presenter = presenter
        if (seriesRecordingTask != null && presenter != null) {
            val episodes = seriesRecordingTask.episodes
            val recordEpisodesAction = EpisodeRecordingTask(this, seriesRecordingTask, recordingCallback, 0)
            if (AppUtils.isActionRestricted()) {
                RestrictionDialogs.showRestrictedMessage()
            } else {
                val confirmMessageRes = if (episodes.size > 1) 2132017525 else 2132017526
                val replacements = ImmutableMap.of("{EPISODE_COUNT}", episodes.size.toString(), "{SERIES_TITLE}", episodes[0].title)
                val confirmMessage = presenter.dictionary.formatWithReplacements(confirmMessageRes, replacements)
                ConfirmDialog.Builder().apply {
                    this.title = confirmMessage
                    this.messageRes = 2132017522
                    this.setButtons(2132017521, -1, 2132018737)
                    cancelable = true
                    this.positiveListener = DialogClickListener(recordEpisodesAction)
                }.show()
            }
        }
    }

    /**
     * Builds a deleteRecording operation (flag false) behind StartRecordingConsumer. The result is
     * reported as action 8 when delete-on-hold is enabled and as 4 otherwise.
     */
    fun startRecording(contentData: ContentData, recordingCallback: RecordingResultCallback) {
        val action = if (AppUtils.isDeleteOnHoldEnabled()) 8 else 4
        val completable = RecordingManager.deleteRecording(contentData, false)
        val presenter = presenter!!
        executeAction(contentData, completable, StartRecordingConsumer(presenter, recordingCallback), RecordingSuccessAction(0, presenter), recordingCallback, action, null)
    }

    /**
     * Deletes with the flag set to true, behind a confirmation that names the content, and reports
     * the result as action 9.
     */
    fun restartRecording(contentData: ContentData, recordingCallback: RecordingResultCallback) {
        val completable = RecordingManager.deleteRecording(contentData, true)
        val presenter = presenter!!
        val confirmConsumer = NamedConfirmConsumer(presenter, RecordingActionBase.getContentName(contentData), recordingCallback, 5)
        executeAction(contentData, completable, confirmConsumer, NamedMessageAction(4, presenter, RecordingActionBase.getContentName(contentData)), recordingCallback, 9, null)
    }

    /**
     * Prefers programData, then the recording. With neither, the Completable fails with
     * IllegalArgumentException, but executeAction subscribes to it only when the content has
     * series-recording data or is a channel or series. In every other case the guard returns
     * first.
     */
    fun recoverRecording(contentData: ContentData, recordingCallback: RecordingResultCallback) {
        val recordingManager = RecordingManager
        val completable = contentData.programData?.let {
            RecordingManager.performProgramRecording(it, null, "recover", false)
        } ?: contentData.recording?.let {
            RecordingManager.executeRecording(it, null, "recover", false)
        } ?: Completable.error(IllegalArgumentException("Can not perform recover Recording Operation"))
        val presenter = presenter!!
        executeAction(contentData, completable, null, MessageAction(5, presenter, RecordingActionBase.getContentName(contentData)), recordingCallback, 10, null)
    }

    /**
     * Asks for confirmation only when the recording cannot be stopped silently. Otherwise the stop
     * is subscribed at once. Either way the result is reported as action 3.
     */
    fun stopRecording(contentData: ContentData, recordingCallback: RecordingResultCallback) {
        val completable = RecordingManager.stopRecording(contentData, false)
        val stopConfirmConsumer = if (!RecordingUtils.canStopSilently(contentData.recording)) {
            StopConfirmConsumer(7, presenter!!, recordingCallback)
        } else {
            null
        }
        executeAction(contentData, completable, stopConfirmConsumer, null, recordingCallback, 3, null)
    }

    /**
     * Open so subclasses can replace the dialog flow that code 6 uses.
     */
    open fun recordViaPresenter(contentData: ContentData, recordingCallback: RecordingResultCallback) {
        presenter!!.recordViaDialog(contentData, recordingCallback)
    }

    /**
     * Returns without calling recordingCallback when there is no presenter. On success,
     * RemoveSuccessAction gets whether the content was recorded.
     */
    fun removeRecording(contentData: ContentData, recordingCallback: RecordingResultCallback) {
        val presenter = presenter ?: return
        val completable = RecordingManager.deleteRecording(contentData)
        executeAction(contentData, completable, null, RemoveSuccessAction(presenter, contentData.isRecorded), recordingCallback, 1, null)
    }

    /**
     * Movies are deleted straight away with no dialog. Other content gets a confirmation dialog
     * whose message depends on isRecorded, with the content title supplied for {SERIES_TITLE}.
     * Dismissing runs ContentRunnable, and confirming runs ContentActionTask.
     */
    fun showRecordDialog(contentData: ContentData, recordingCallback: RecordingResultCallback) {
        val presenter = presenter ?: return
        if (ContentData.ContentType.MOVIE == contentData.contentType) {
            val completable = RecordingManager.deleteRecording(contentData)
            executeAction(contentData, completable, null, MovieDeleteAction(2, presenter, contentData.isRecorded), recordingCallback, 1, null)
        } else {
            val cancelCallback = ContentRunnable(this, contentData, recordingCallback, 2)
            val confirmCallback = ContentActionTask(2, contentData, recordingCallback, this)
            val contentRemovalMsg = if (contentData.isRecorded) 2132018032 else 2132018029
            val text = presenter.dictionary.formatWithReplacements(contentRemovalMsg, ImmutableMap.ofValue(contentData.title, "{SERIES_TITLE}"))
            val confirmDialog = ConfirmDialog.Builder().apply {
                titleRes = 2132018027
                message = text
                setButtons(2132018030, -1, 2132018031)
                cancelable = true
                negativeListener = DialogCancelListener(cancelCallback)
                positiveListener = ConfirmClickListener(2, confirmCallback, cancelCallback)
            }
            confirmDialog.show()
        }
    }

    /**
     * Subscribes directly instead of going through executeAction, so no loading state is shown and
     * the subscription is not kept in pendingObserver; dispose and cancel cannot stop it.
     * Completion goes to CancelCompleteAction and errors to ContentActionTask in mode 0.
     */
    fun cancelRecordingTask(contentData: ContentData, recordingCallback: RecordingResultCallback) {
        val subscribeOn = RecordingManager.queueRecordingRefresh()
        val completable = subscribeOn.hide().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
        completable.subscribe(CancelCompleteAction(this, contentData, recordingCallback), ContentActionTask(0, contentData, recordingCallback, this))
    }

    /**
     * The series' channel names are joined with commas for the success action. When actionFlag is
     * true, MultiRoleCallback decides whether the action runs. When it is false, the consumer runs
     * it at once, so the action still passes through SubscribeActionTask. The result is reported
     * as action 6.
     */
    fun recordForChannels(contentData: ContentData, actionFlag: Boolean, recordingCallback: RecordingResultCallback) {
        val channelNames = CommonUtils.join(",", RecordingUtils.getSeriesChannelNames(contentData.seriesId))
        val completable = RecordingManager.updateSeriesRecordings(contentData.seriesId)
        val presenter = presenter!!
        val consumer: Consumer<Action>
        consumer = if (actionFlag) {
            MultiRoleCallback(6) as Consumer<Action>
        } else {
            Consumer<Action> { it.run() }
        }
        executeAction(contentData, completable, consumer, ContentRunnable(presenter, contentData, channelNames, 3), recordingCallback, 6, null)
    }

    /**
     * Only quota ordinal 1 checks time; ordinal 2 always passes, and any other ordinal shows an
     * unavailable message and returns false. Under ordinal 1, series content passes. For other
     * content the needed minutes are (endTime - start) / 60, where start is the current time for
     * live content. Example: 1800 seconds left gives 30, and 25 available fails. A missing usage
     * summary counts as 0 available.
     */
    fun checkAvailableTime(contentData: ContentData, recordingCallback: RecordingResultCallback): Boolean {
        // Matched by the ordinal of the recording quota type
        val quotaType = RecordingManager.quotaType.ordinal
        if (quotaType != 1) {
            if (quotaType != 2) {
                presenter!!.showRecordingUnavailable(recordingCallback)
                return false
            }
            return true
        }
        val hasAvailableTime = when (RecordingManager.quotaType.ordinal) {
            0 -> false
            1 -> if (contentData.type == ContentData.Type.SERIES) {
                true
            } else {
                val usageSummary = RecordingManager.recordingStorage.getUsageSummary()
                val startTime: Long = if (contentData.isLive) TimeUtils.nowSeconds() else contentData.startTime
                val recordedTime = (contentData.endTime - startTime) / 60
                (usageSummary?.time_available ?: 0L) >= recordedTime
            }
            2 -> true
            else -> throw NoWhenBranchMatchedException()
        }
        if (hasAvailableTime) {
            return true
        }
        presenter!!.showNotEnoughTime(HandlerTask(this, contentData, recordingCallback, 0), recordingCallback)
        return false
    }

    /**
     * With no presenter, the error is only logged. Otherwise loading is hidden and
     * RecordingErrorHandler2 decides what to show, with the retry and dismiss actions passed
     * through.
     */
    fun handleRecordingError(e: Throwable, getStateCompletable: Action?, doInitiateAction: Action?, retryCallback: RetryCallback?) {
        LogManager.getLogger().debug("NET003DEBUG", "RecordingActionHandler.handleRecordingError: {}", e)
        val presenter = presenter
        if (presenter != null) {
            presenter.hideLoading()
            RecordingErrorHandler2(e, getStateCompletable, doInitiateAction, presenter.dictionary, retryCallback).handleError()
        }
    }

    /** The handler acts for a details screen (RecordingButtonBinder.bindWithDefaults sets it). */
    @JvmField
    var detailsView = false

    /**
     * A mutable holder that all of recordEpisodes' episode completables share. Its flag is read
     * only after every one of them has finished.
     */
    class ActionFlags {
        @JvmField
        var flag = false
    }

    companion object {
        /**
         * The starting actionMode. It matches neither of the mode checks, which compare against 3
         * and 6.
         */
        const val STATUS_NONE = 0

        /**
         * Returns null for anything that is not a shared reference. The first choice is an
         * existing recording for the shared id, mapped to ContentData. Next comes the first
         * program asset that is already recorded or scheduled and is recordable. Last, among the
         * recordable assets: none gives null, one gives that asset, and several give the shared
         * item itself. Example: three assets, two recordable and none recorded, returns
         * contentData.
         */
        @JvmStatic
        fun resolveSharedRef(contentData: ContentData): ContentData? {
            var resolvedItem: ContentData? = null
            if ("shared_ref" == contentData.refType) {
                val contentList = contentData.sharedRefAssets
                val existingRecordedProgram = RecordingUtils.getFirstRecordingForSharedContent(contentData.sharedRefId)
                resolvedItem = if (existingRecordedProgram != null) {
                    ContentDataMapper.fromRecording(existingRecordedProgram, null, false)
                } else if (CommonUtils.isNotEmpty(contentList)) {
                    contentList.firstOrNull { contentItem ->
                        val seriesId = contentItem.seriesId
                        val channelId = contentItem.channelId
                        val isAlreadyRecorded = RecordingUtils.hasScheduledRecordingOnChannel(seriesId, channelId) ||
                                RecordingUtils.hasRecording(contentItem.programData)
                        ContentData.Type.PROGRAM == contentItem.type &&
                                isAlreadyRecorded &&
                                RecordingUtils.isRecordable(contentItem.programData)
                    }
                } else {
                    null
                }
                if (resolvedItem == null) {
                    if (CommonUtils.isNotEmpty(contentList)) {
                        val programContents = contentList.filter {
                            RecordingUtils.isRecordable(it.programData)
                        }
                        resolvedItem = when {
                            programContents.isEmpty() -> null
                            programContents.size == 1 -> programContents[0]
                            else -> contentData
                        }
                    }
                }
            }
            return resolvedItem
        }

        /**
         * Only live content on a blackout channel reaches BlackoutAPI, with the content's start
         * and end times. Everything else emits false at once.
         */
        @JvmStatic
        fun checkBlackout(contentData: ContentData): Single<Boolean> =
            if (contentData.isLive) {
                val channel = AppManager.dependencies.getEpgChannelManager().getChannel(contentData.channelId)
                if (AppUtils.isBlackoutChannel(channel)) {
                    BlackoutAPI().checkBlackout(channel, contentData.startTime, contentData.endTime)
                } else {
                    Single.just(false)
                }
            } else {
                Single.just(false)
            }
    }

    /**
     * Cancels the action in progress (its result never arrives); unlike [dispose], the presenter
     * stays, so the handler can be used again.
     */
    fun cancel() {
        // After disposal, neither the completion handler nor the error handler from
        // subscribeAction runs, so recordingCallback gets no result from that action.
        pendingObserver?.let { if (!it.isDisposed) it.dispose() }
        // Cleared even when the observer had already finished, so a later dispose or cancel finds
        // nothing to dispose.
        pendingObserver = null
    }

    /**
     * The post-roll update's form of [executeAction]: no confirmation step; [delayDuration] runs
     * once the change went through (it tells the user the new duration) and [callback] hears the
     * result as a scheduling action (2).
     */
    fun executeAction(contentData: ContentData, completable: Completable, delayDuration: Action, callback: RecordingResultCallback?) =
        executeAction(contentData, completable, null, delayDuration, callback, 2, null)

    /** [handleRecordingError] under the name the post-roll updater calls: [onRetry] runs on retry, [onDismiss] when the alert goes. */
    fun handleError(e: Throwable, onRetry: Action?, onDismiss: Action?, retryCallback: RetryCallback?) =
        handleRecordingError(e, onRetry, onDismiss, retryCallback)
}
