package com.symerex.client.connect.core.recording

import io.reactivex.rxjava3.functions.Action as RunnableAction
import alert.AlertDialogBase
import alert.SimpleAlert
import android.content.Context
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.R
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.recording.seriesoptions.SeriesOption as KeepOption
import com.symerex.client.connect.core.recording.seriesoptions.SeriesOptionsRepository
import com.symerex.client.connect.core.ui.ToastHelper
import com.symerex.client.connect.core.util.AlertHelper
import com.symerex.client.connect.core.util.ClientUtils
import com.symerex.client.connect.core.util.metadata.TemplateFormatter
import app.events.dispatch.DispatchAdapter
import app.disk.LocalizedStrings

/**
 * Base for recording actions. Subclasses do the record, cancel, update and delete work; this class
 * supplies dialogs, toasts and the shared start path.
 */
abstract class RecordingActionBase(@JvmField val context: Context) : RecordingActions {
    val dictionary: LocalizedStrings = AppManager.getDependencyProvider().getLocalizedStrings()

    fun createRecordAction(action: RunnableAction?, recordActionCallback: RecordingResultCallback): DispatchAdapter {
        return DispatchAdapter(action, this, recordActionCallback, 7)
    }

    /**
     * Every dialog built here gets a cancel listener bound to this action and the callback, so a
     * cancelled dialog still goes through the callback path.
     */
    fun createDialogBuilder(recordActionCallback: RecordingResultCallback): SimpleAlert.SimpleAlertBuilder {
        val builder: SimpleAlert.SimpleAlertBuilder = SimpleAlert.SimpleAlertBuilder()
        builder.setCancelListener(CancelListener(this, recordActionCallback))
        return builder
    }

    fun showToast(message: String?) {
        ToastHelper.show(context, message.orEmpty(), ToastHelper.Duration.LONG)
    }

    fun showConfirmDialog(callback: RecordingResultCallback) {
        val builder: SimpleAlert.SimpleAlertBuilder = createDialogBuilder(callback)
        builder.setTitle(R.string.dvr_title)
        builder.setMessage(dictionary.getString(R.string.dvr_cancel_series_message))
        builder.setPositiveButtonText(R.string.repeat)
        builder.setTagged(true)
        builder.setButtonListener(ConfirmListener(this, callback))
        builder.showAlert()
    }

    /**
     * With an active session this only shows an error alert and starts nothing. A null data does
     * nothing, and the callback is never invoked on either path.
     */
    fun startRecording(data: ContentData?, callback: RecordingResultCallback?) {
        if (ClientUtils.hasActiveSession()) {
            AlertHelper.showErrorAlert()
        } else {
            if (data != null) {
                val options: SeriesOptionsHolder = SeriesOptionsHolder(data,
                        SeriesOptionsRepository(AppManager.appContext))
                recordWithOptions(options, callback)
            }
        }
    }

    abstract fun release()

    abstract fun recordProgram(data: ContentData, callback: RecordingResultCallback)

    abstract fun recordSeries(data: ContentData, callback: RecordingResultCallback)

    abstract fun updateRecording(data: ContentData, enabled: Boolean, options: PostRollSettingsModel, listener: PostRollDurationUpdater)

    /**
     * Cancels [data]'s recording (RecordingManager.cancelRecording) behind the waiting spinner;
     * [callback] hears action 2 (cancel, the code SeriesOptionsClickListener's cancel reports) with
     * success, or with the error's message. Neither presenter (RecordingActions,
     * MobileRecordingActionPresenter) does it another way.
     */
    open fun cancelRecording(data: ContentData, callback: RecordingResultCallback) {
        showLoading()
        RecordingManager.cancelRecording(data)
            .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
            .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe({
                hideLoading()
                callback.onResult(2, "", true)
            }, { e ->
                hideLoading()
                callback.onResult(2, e.message.orEmpty(), false)
            })
    }

    abstract fun deleteRecording(item: ContentData, callback: RecordingResultCallback)

    abstract fun recordWithOptions(options: SeriesOptionsHolder, callback: RecordingResultCallback?)

    /** The screen's spinner and dialog hooks; the screen that hosts the presenter sets them. */
    var screenCallbacks: RecordingDialogCallbacks? = null

    /** Shows the waiting spinner while a recording action runs. */
    open fun showLoading() = onStart()

    /** Shows the spinner that blocks the screen (a longer action, e.g. several episodes). */
    open fun showBlockingProgress() = onPause()

    /** Takes away either spinner. */
    open fun hideLoading() {
        onStop()
        onResume()
    }

    /**
     * The screen hooks of a running action (RecordingActions), which a presenter may send elsewhere: the waiting
     * spinner shows (start) and goes (stop), the blocking spinner shows (pause) and goes (resume).
     */
    override fun onStart() {
        screenCallbacks?.showSpinner()
    }

    override fun onStop() {
        screenCallbacks?.hideSpinner()
    }

    override fun onPause() {
        screenCallbacks?.showBlocking()
    }

    override fun onResume() {
        screenCallbacks?.hideBlocking()
    }

    /** A series already recorded on the channel (action 6): its recordings' screen opens (the presenter's recordProgram). */
    open fun recordViaDialog(data: ContentData, callback: RecordingResultCallback) {
        recordProgram(data, callback)
    }

    /** The recording is protected from deletion: says so and reports the action cancelled. */
    open fun showProtectedRecording(data: ContentData, callback: RecordingResultCallback) {
        showNotice(context.getString(R.string.recording_protected_message, getContentName(data)), callback)
    }

    /** The account has no recording storage: says so and reports the action cancelled. */
    open fun showRecordingUnavailable(callback: RecordingResultCallback) {
        showNotice(context.getString(R.string.recording_quota_unavailable_message), callback)
    }

    /** Too little recording time is left: asks whether to record anyway ([recordAnyway] on yes). */
    open fun showNotEnoughTime(recordAnyway: RunnableAction, callback: RecordingResultCallback) {
        val builder = SimpleAlert.SimpleAlertBuilder()
        builder.setTitle(R.string.dvr_title)
        builder.messageId = R.string.recording_not_enough_time_message
        builder.setButtons(R.string.recording_confirm_yes, -1, R.string.recording_confirm_no)
        builder.setCancelListener { notifyCancelled(callback) }
        builder.setButtonListener { which ->
            if (which == android.content.DialogInterface.BUTTON_POSITIVE) recordAnyway.run() else notifyCancelled(callback)
        }
        builder.showAlert()
    }

    private fun showNotice(message: String, callback: RecordingResultCallback) {
        val builder = SimpleAlert.SimpleAlertBuilder()
        builder.setTitle(R.string.dvr_title)
        builder.setMessage(message)
        builder.setDismissListener { notifyCancelled(callback) }
        builder.showAlert()
    }

    companion object {
        // Returns the label of the keep option matching the holder's selected keep setting, or "" if none.
        @JvmStatic
        fun getSeriesName(seriesOptionsHolder: SeriesOptionsHolder): String {
            val optionId: Int = seriesOptionsHolder.options.options.keepAtMost
            var keepMode: KeepOption? = null
            // The first keep option whose value matches wins.
            for (mode in ClientUtils.getSeriesKeepAllOptions()) {
                if (mode.value == optionId) {
                    keepMode = mode
                    break
                }
            }
            return keepMode?.title ?: ""
        }

        @JvmStatic
        fun getContentName(contentData: ContentData): String {
            // Movies show only their title, and a null title throws. Other types show the series
            // title, " - ", then the template output for season/episode and title.
            return if (contentData.contentType === ContentData.ContentType.MOVIE) contentData.title!! else contentData
                    .getSeriesTitle() + " - " +
                    TemplateFormatter.format(contentData, "{season_and_episode} - {title}")
        }

        @JvmStatic
        fun notifyCancelled(callback: RecordingResultCallback?) {
            // Reports result 0 with an empty message and false. A null callback is a no-op.
            callback?.onResult(0, "", false)
        }

        /**
         * The content's channels are gone from the lineup, so it can not be recorded: reports
         * result 0, false, with the error type's name as the message. A null callback is a no-op.
         */
        @JvmStatic
        fun notifyChannelRemoved(callback: RecordingResultCallback?) {
            callback?.onResult(0, com.symerex.client.connect.core.ui.alert.ErrorType.CHANNELS_NOT_FOUND_ERROR.name, false)
        }

        /** The label of the series rule's keep setting (the same as [getSeriesName]). */
        @JvmStatic
        fun keepAtMostText(seriesOptionsHolder: SeriesOptionsHolder): String = getSeriesName(seriesOptionsHolder)
    }

    /** Ends the waiting state that [showLoading] or [showBlockingProgress] began (the post-roll updater's name for [hideLoading]). */
    fun dismissProgress() = hideLoading()

    /** Hides the progress shown for the action (the same as [hideLoading]). */
    fun hideProgress() = hideLoading()

    /** The strings the action's alerts are worded from (the [dictionary]), as its error reports take them. */
    val host: LocalizedStrings
        get() = dictionary

    /** The strings the action's messages are worded from (the same as [dictionary]). */
    val strings: LocalizedStrings
        get() = dictionary

    /** Tells the user that the action went through (a long toast, as [showToast]). */
    fun showConfirmation(message: String) = showToast(message)

    /** Ends the progress shown while the action ran (the same as [hideLoading]). */
    fun dismiss() = hideLoading()

    /** A builder for a recording alert, cancelled through [recordActionCallback] (createDialogBuilder). */
    fun createAlertBuilder(recordActionCallback: RecordingResultCallback): SimpleAlert.SimpleAlertBuilder =
        createDialogBuilder(recordActionCallback)

    /**
     * The buttons of a delete confirmation: the positive button runs [positiveButtonCallback], any
     * other button tells [recordActionCallback] that the delete was cancelled.
     */
    fun createDeleteListener(positiveButtonCallback: functions.Callback, recordActionCallback: RecordingResultCallback): AlertDialogBase.ButtonListener =
        AlertDialogBase.ButtonListener { which ->
            if (which == android.content.DialogInterface.BUTTON_POSITIVE) positiveButtonCallback.invoke() else notifyCancelled(recordActionCallback)
        }
}
