package com.symerex.client.connect.core.recording

import io.reactivex.rxjava3.functions.Action as RunnableAction
import alert.SimpleAlert
import android.content.Context
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.R
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.recording.seriesoptions.KeepOption
import com.symerex.client.connect.core.recording.seriesoptions.SeriesOptions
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
abstract class RecordingActionBase(val context: Context) : RecordingActions {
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
    fun startRecording(data: ContentData?, callback: RecordingResultCallback) {
        if (ClientUtils.hasActiveSession()) {
            AlertHelper.showErrorAlert()
        } else {
            if (data != null) {
                val options: SeriesOptionsHolder = SeriesOptionsHolder(data,
                        SeriesOptions(AppManager.getDependencyProvider()))
                recordWithOptions(options, callback)
            }
        }
    }

    abstract fun release()

    abstract fun recordProgram(data: ContentData, callback: RecordingResultCallback)

    abstract fun recordSeries(data: ContentData, callback: RecordingResultCallback)

    abstract fun updateRecording(data: ContentData, enabled: Boolean, options: RecordingOptions, listener: RecordingListener)

    abstract fun cancelRecording(data: ContentData, callback: RecordingResultCallback)

    abstract fun deleteRecording(item: RecordingItem, callback: RecordingResultCallback)

    abstract fun recordWithOptions(options: SeriesOptionsHolder, callback: RecordingResultCallback)

    companion object {
        // Returns the label of the keep option matching the holder's selected keep setting, or "" if none.
        @JvmStatic
        fun getSeriesName(seriesOptionsHolder: SeriesOptionsHolder): String {
            val optionId: Int = seriesOptionsHolder.options.keepSetting.value
            var keepMode: KeepOption? = null
            // The first keep option whose value matches wins.
            for (mode in ClientUtils.getSeriesKeepAllOptions()) {
                if (mode.value == optionId) {
                    keepMode = mode
                    break
                }
            }
            return keepMode?.label ?: ""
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
    }
}
