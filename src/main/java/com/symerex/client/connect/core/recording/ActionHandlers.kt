package com.symerex.client.connect.core.recording

import com.symerex.client.connect.core.datasources.ContentData
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.functions.Action
import io.reactivex.rxjava3.functions.Consumer

/** Subscribes a confirmed recording action (RecordingActionHandler.subscribeAction). */
class SubscribeActionTask(
    private val action: Int,
    private val completable: Completable,
    private val successAction: Action?,
    private val confirmConsumer: Consumer<Action>?,
    private val contentData: ContentData,
    private val retryCallback: RetryCallback?,
    private val callback: RecordingResultCallback?,
    private val handler: RecordingActionHandler
) : Action {
    override fun run() {
        handler.subscribeAction(contentData, completable, confirmConsumer, successAction, callback, action, retryCallback)
    }
}

/**
 * A recording action went through: the spinner goes, the success message shows and the callback
 * hears the action's code with success. The same arguments as the subscription let a retry
 * callback given by the caller start the action again.
 */
class ActionRetryHandler(
    private val action: Int,
    private val completable: Completable,
    private val successAction: Action?,
    private val confirmConsumer: Consumer<Action>?,
    private val contentData: ContentData,
    private val retryCallback: RetryCallback?,
    private val callback: RecordingResultCallback?,
    private val handler: RecordingActionHandler
) : Action {
    override fun run() {
        handler.pendingObserver = null
        handler.presenter?.hideLoading()
        successAction?.run()
        callback?.onResult(action, "", true)
    }
}

/**
 * A recording action failed: the handler shows the error (its dialog offers the retry when the
 * caller gave one) and the callback hears the action's code with the error.
 */
class ActionResultHandler(
    private val handler: RecordingActionHandler,
    private val successAction: Action?,
    private val callback: RecordingResultCallback?,
    private val action: Int,
    private val contentData: ContentData
) : Consumer<Throwable> {
    override fun accept(e: Throwable) {
        handler.pendingObserver = null
        handler.handleRecordingError(e, null, null, null)
        callback?.onResult(action, e.message.orEmpty(), false)
    }
}

/**
 * Two roles around a series' record question (RecordingActionHandler.showRecordDialog): kind 2 is
 * its confirmation (the series' record options follow), kind 0 the failure of the refresh before
 * it (shows the error, tells the callback).
 */
class ContentActionTask(
    private val kind: Int,
    private val contentData: ContentData,
    private val callback: RecordingResultCallback,
    private val handler: RecordingActionHandler
) : Action, Consumer<Throwable> {
    override fun run() {
        handler.loadSeriesOptions(contentData, callback)
    }

    override fun accept(e: Throwable) {
        handler.handleRecordingError(e, null, null, null)
        callback.onResult(0, e.message.orEmpty(), false)
    }
}

/** The recordings are fresh: the removal question for the content follows. */
class CancelCompleteAction(
    private val handler: RecordingActionHandler,
    private val contentData: ContentData,
    private val callback: RecordingResultCallback
) : Action {
    override fun run() {
        handler.showRecordDialog(contentData, callback)
    }
}

/** The user confirmed recording the chosen episodes. */
class EpisodeRecordingTask(
    private val handler: RecordingActionHandler,
    private val task: SeriesRecordingTask,
    private val callback: RecordingResultCallback,
    kind: Int
) : Action {
    override fun run() {
        handler.recordEpisodes(task, callback)
    }
}

/**
 * Schedules one chosen episode. An episode that fails is marked in [flags] (the same instance for
 * every episode) and the others go on, so the message at the end can say the series was not fully
 * recorded.
 */
class EpgController(private val flags: RecordingActionHandler.ActionFlags, kind: Int) :
    io.reactivex.rxjava3.functions.Function<ContentData, Completable> {
    override fun apply(episode: ContentData): Completable =
        RecordingManager.scheduleRecording(episode).doOnError { flags.flag = true }.onErrorComplete()
}

/**
 * Every chosen episode was tried: the spinner goes, the message says how many episodes will be
 * recorded (or that the series was not recorded when one failed), and the callback hears the result.
 */
class EpisodesRecordedConsumer(
    private val handler: RecordingActionHandler,
    private val task: SeriesRecordingTask,
    private val title: String?,
    private val count: Int,
    private val callback: RecordingResultCallback
) : Consumer<RecordingActionHandler.ActionFlags> {
    override fun accept(flags: RecordingActionHandler.ActionFlags) {
        val presenter = handler.presenter ?: return
        presenter.hideLoading()
        val message = if (flags.flag) {
            presenter.context.getString(com.symerex.client.connect.core.R.string.recording_episodes_failed_toast, title.orEmpty())
        } else {
            presenter.context.getString(com.symerex.client.connect.core.R.string.recording_episodes_toast, count, title.orEmpty())
        }
        presenter.showToast(message)
        callback.onResult(2, "", !flags.flag)
    }
}

/**
 * The series options are loaded: the presenter's record-with-options screen opens for the content
 * (RecordingActionBase.startRecording; recordSeries is the shared-asset picker, which needs shared assets).
 */
class HandlerCallback(
    private val handler: RecordingActionHandler,
    private val callback: RecordingResultCallback,
    private val contentData: ContentData
) : Action {
    override fun run() {
        val presenter = handler.presenter ?: return
        presenter.hideLoading()
        presenter.startRecording(contentData, callback)
    }
}

/**
 * Kind 0: the user records although too little recording time is left (the program is
 * scheduled). Kind 1: loading the series options failed (the error is shown, the callback hears it).
 */
class HandlerTask private constructor(
    private val handler: RecordingActionHandler,
    private val contentData: ContentData?,
    private val callback: RecordingResultCallback
) : Action, Consumer<Throwable> {

    constructor(handler: RecordingActionHandler, contentData: ContentData, callback: RecordingResultCallback, kind: Int) :
        this(handler, contentData as ContentData?, callback)

    constructor(handler: RecordingActionHandler, holder: SeriesOptionsHolder, callback: RecordingResultCallback, kind: Int) :
        this(handler, holder.contentData, callback)

    override fun run() {
        contentData?.let { handler.recordSingleProgram(it, callback) }
    }

    override fun accept(e: Throwable) {
        handler.handleRecordingError(e, null, null, null)
        callback.onResult(0, e.message.orEmpty(), false)
    }
}
