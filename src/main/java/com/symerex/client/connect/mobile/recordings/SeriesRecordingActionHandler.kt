package com.symerex.client.connect.mobile.recordings

import android.app.Activity
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.recording.RecordingActionHandler
import com.symerex.client.connect.core.recording.RecordingDialogCallbacks
import com.symerex.client.connect.core.recording.RecordingResultCallback
import app.details2.PlaybackActivity
import com.symerex.client.connect.core.recording.RecordingManager
import com.symerex.client.connect.core.recording.RetryCallback
import com.symerex.client.connect.core.recording.SuccessToastAction
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.functions.Action
import io.reactivex.rxjava3.functions.Consumer

class SeriesRecordingActionHandler internal constructor(
    private val hostActivity: Activity,
    recordingUIDelegate: RecordingDialogCallbacks
) : RecordingActionHandler() {

    init {
        // The presenter is set up in init so it exists before any action, with dialogs routed to
        // the given delegate.
        presenter = MobileRecordingActionPresenter(hostActivity).apply {
            delegate = recordingUIDelegate
        }
    }

    override fun recordViaPresenter(data: ContentData, callback: RecordingResultCallback) {
        super.recordViaPresenter(data, callback)

        // In action mode 4, a host PlaybackActivity is backed out of after the presenter has
        // recorded.
        if (actionMode == 4) {
            if (hostActivity is PlaybackActivity) {
                hostActivity.onBackPressed()
            }
        }
    }

    /**
     * The recording actions dialog's series stop/cancel (ActionsClickListener is its only caller):
     * the series recording is cancelled on every channel; with [stop] the episode that is being
     * recorded now is stopped first.
     */
    fun stopOrCancelSeriesRecording(contentData: ContentData, stop: Boolean, callback: RecordingResultCallback) {
        val cancelSeries = RecordingManager.cancelSeriesRecording(contentData, true)
        val completable = if (stop) RecordingManager.stopRecording(contentData, false).andThen(cancelSeries) else cancelSeries
        executeAction(contentData, completable, null, actionCallbacks::onRecordingCancelled, callback, 2, null)
    }

    /**
     * The dialog's single-recording stop: a recording under way is stopped ([stopRecording]), one
     * that has not started is cancelled.
     */
    fun stopOrCancelRecording(contentData: ContentData, callback: RecordingResultCallback) {
        if (contentData.isOngoing) {
            stopRecording(contentData, callback)
        } else {
            executeAction(contentData, RecordingManager.createCancelRequest(contentData), null, actionCallbacks::onRecordingCancelled, callback, 2, null)
        }
    }

    /** [executeAction] under the name the recording actions dialog calls it by. */
    fun executeRecordingAction(
        contentData: ContentData,
        completable: Completable,
        runnableConsumer: Consumer<Action>?,
        onNetworkFail: Action?,
        callback: RecordingResultCallback?,
        action: Int,
        retryCallback: RetryCallback?
    ) = executeAction(contentData, completable, runnableConsumer, onNetworkFail, callback, action, retryCallback)

    /** The dialog's permanent delete of a recording held for deletion ([restartRecording]). */
    fun startRecordingSeries(contentData: ContentData, callback: RecordingResultCallback) =
        restartRecording(contentData, callback)

    /** What the dialog's actions do once they have run. */
    val actionCallbacks = ActionCallbacks()

    inner class ActionCallbacks {
        /** A cancelled recording: the "recording is cancelled" toast. */
        fun onRecordingCancelled() {
            val presenter = presenter ?: return
            SuccessToastAction(presenter, com.symerex.client.connect.core.R.string.recording_cancelled_plain_toast, null).run()
        }
    }
}
