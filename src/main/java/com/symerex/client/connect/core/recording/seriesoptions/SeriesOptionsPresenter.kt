package com.symerex.client.connect.core.recording.seriesoptions

import com.symerex.client.connect.core.recording.RecordingActionBase
import com.symerex.client.connect.core.recording.RecordingManager
import com.symerex.client.connect.core.recording.RecordingResultCallback
import com.symerex.client.connect.core.recording.SeriesOptionsHolder
import io.reactivex.rxjava3.disposables.Disposable

/**
 * Holds what the series recording options views share: the recording action presenter (progress,
 * alerts, toasts), the series model, the host's steps (navigator) and the listener that hears the
 * result. bind (attach on the mobile dialog) must run before the views are bound.
 */
class SeriesOptionsPresenter {
    lateinit var actionPresenter: RecordingActionBase
    lateinit var seriesRecordingModel: SeriesOptionsHolder
    lateinit var navigator: SeriesOptionsListener

    /** Told the result of the options screen once. */
    var resultListener: RecordingResultCallback? = null

    /** The mobile dialog's name for [resultListener]. */
    val callback: RecordingResultCallback?
        get() = resultListener

    /** Whether the reported result succeeded; null until one is reported. */
    var result: Boolean? = null

    /** The failure of the last save, if it failed. */
    var error: Throwable? = null

    /** The running save; a new save starts only when there is none or it is disposed. */
    var saveDisposable: Disposable? = null

    val recordingManager = RecordingManager

    fun bind(actionPresenter: RecordingActionBase?, model: SeriesOptionsHolder, navigator: SeriesOptionsListener,
             resultListener: RecordingResultCallback?) {
        // The TV handler's presenter is nullable, but the views need one.
        this.actionPresenter = actionPresenter!!
        this.seriesRecordingModel = model
        this.navigator = navigator
        this.resultListener = resultListener
        this.result = null
        this.error = null
    }

    /** Same as [bind], under the mobile dialog's name. */
    fun attach(actionPresenter: RecordingActionBase?, model: SeriesOptionsHolder, navigator: SeriesOptionsListener,
               resultListener: RecordingResultCallback?) = bind(actionPresenter, model, navigator, resultListener)

    /** Reports the result to the listener and keeps it, so that closing reports no empty result after it. */
    fun notifyResult(status: Int, success: Boolean) {
        result = success
        if (success) error = null
        resultListener?.onResult(status, error?.message ?: "", success)
    }

    /** The save finished: the series options are stored, so the success is reported and the screen closes. */
    fun close() {
        notifyResult(RESULT_SERIES_SAVED, true)
        navigator.close()
    }

    /** The series recordings follow the emptied channel selection: the success is reported and the screen closes. */
    fun onChannelSelectionUpdated() {
        close()
    }

    /** Updating the series recordings for the emptied channel selection failed: the failure is reported. */
    fun onCollectionUpdateError(throwable: Throwable) {
        error = throwable
        notifyResult(RESULT_SERIES_SAVED, false)
    }

    companion object {
        /** The status reported when the series recording options were saved. */
        const val RESULT_SERIES_SAVED = 6
    }

    /** Reports the result of a recording action on the options (the same as [notifyResult]). */
    fun onActionResult(status: Int, success: Boolean) = notifyResult(status, success)

    /** Reports the result of a finished options step (the series options controller's name for [notifyResult]). */
    fun complete(status: Int, success: Boolean) = notifyResult(status, success)

    /**
     * The options are loaded and shown: the loading spinner of the action presenter goes.
     * DeferredRunnable's options-loaded arm (RecordOptionsFragment) is its only user.
     */
    fun onViewReady() = actionPresenter.hideLoading()
}
