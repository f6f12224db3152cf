/*
 * Turns a failed recording request into a log line and an alert. handleError runs first: it takes
 * the error code from service or HTTP failures, logs it, and then picks one of three alerts by the
 * throwable's type. Service errors, recording errors and HTTP 404 get a simple tagged alert with
 * text from buildErrorMessages. The REC-119 limit error gets a two-button alert handled by
 * RecordingErrorDialogListener, and anything else gets a generic error dialog tied to
 * onRetryAction. buildErrorMessages reads errorCode, so it has to run after handleError has set
 * it.
 */
package com.symerex.client.connect.core.recording

import io.reactivex.rxjava3.functions.Action as RunnableAction
import alert.DismissDispatcher
import alert.SimpleAlert
import app.playback5.DismissCallback
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.R
import com.symerex.client.connect.core.epg.Channel
import com.symerex.client.connect.core.epg.EpgChannelManager
import com.symerex.client.connect.core.log.AppLogger
import com.symerex.client.connect.core.util.CallbackAdapter
import com.symerex.client.connect.core.util.ImmutableMap
import com.symerex.client.rest.MobiErrorException
import com.symerex.client.rest.RestUtil
import com.symerex.client.util.StringUtils
import app.errors2.RequestTag
import app.error.ErrorDialog
import app.disk.LocalizedStrings
import retrofit2.HttpException
import java.net.HttpURLConnection

class RecordingErrorHandler2(
        val throwable: Throwable,
        val onRetryAction: RunnableAction?,
        val onDismissAction: RunnableAction?,
        val dictionary: LocalizedStrings,
        val retryCallback: RetryCallback?,
) {
    /**
     * Tag passed to every log call below.
     */
    val className: String = RecordingErrorHandler2::class.java.getSimpleName()

    /**
     * Prefixed to each logged message; no alert below shows it.
     */
    val defaultTitle: String = dictionary.getString(R.string.loadErrorTitle)
    /**
     * Filled by buildErrorMessages and read when the alert is built; they start empty, so a case
     * that sets nothing shows a blank title or message.
     */
    var errorTitle: String = ""
    var errorMessage: String = ""
    /**
     * Set by handleError from the service code or the HTTP status; it stays empty for other
     * throwables, and the generic message is formatted with it.
     */
    var errorCode: String = ""

    fun buildErrorMessages() {
        // Service error REC-117 reuses the series-cancel wording that the confirm dialog also
        // uses.
        if (throwable is MobiErrorException && throwable.errorCode == "REC-117") {
            errorTitle = dictionary.getString(R.string.dvr_title)
            errorMessage = dictionary.getString(R.string.dvr_cancel_series_message)
        } else if (throwable is DNDLimitReachedException && throwable.errorCode == "REC-119") {
            errorTitle = dictionary.getString(R.string.dvr_dnd_limit_reached_title)
            // The configured max_dnd_limit_in_hrs value is mapped to the {MAX_DND_LIMIT_HOURS}
            // placeholder of the message.
            errorMessage = AppManager.getDependencyProvider().getLocalizedStrings()
                    .formatWithReplacements(R.string.dvr_dnd_limit_reached_message,
                            ImmutableMap.of((AppManager.getDependencyProvider().getClientConfig()
                                    .getValue("max_dnd_limit_in_hrs")).toString(), "{MAX_DND_LIMIT_HOURS}"))
        } else if (throwable is RecordingException) {
            // Recording errors clear both strings, so the title stays blank in every sub-case, and
            // types outside 0 to 3 leave the message blank too.
            errorTitle = ""
            errorMessage = ""
            val errorType: Int = throwable.mErrorType
            if (errorType == 0 || errorType == 1 || errorType == 2) {
                val message: String
                // The !! on each lookup below throws if the EPG repository is null; when there are
                // no channel ids, no lookup runs.
                val episodeManager: EpgChannelManager? = AppManager.getDependencyProvider().getEpgRepository()
                val successChannels: MutableList<String?> = ArrayList<String?>()
                for (id: String? in throwable.successfulChannelIds) {
                    val channel: Channel? = episodeManager!!.getChannel(id)
                    // Ids whose channel is missing or has no name are dropped, so a list can end
                    // up empty even when ids were given.
                    if (channel != null && channel.name != null) successChannels.add(channel.name)
                }
                val failedChannels: MutableList<String?> = ArrayList<String?>()
                for (id: String? in throwable.failedChannelIds) {
                    val channel: Channel? = episodeManager!!.getChannel(id)
                    if (channel != null && channel.name != null) failedChannels.add(channel.name)
                }
                // A partial outcome, with named channels on both sides, lists the failed names:
                // success [A] and failed [B, C] give the success message with "B, C". Any other
                // outcome gets the error message with the series title.
                if (StringUtils.isNotEmpty(successChannels)
                        && StringUtils.isNotEmpty(failedChannels)
                ) message = dictionary.format(R.string.dvr_auto_recording_creation_success_message, StringUtils.join(", ", failedChannels)) else message = dictionary.formatWithReplacements(R.string.dvr_auto_recording_creation_error_message,
                        ImmutableMap.of(throwable.seriesName, "{SERIES_TITLE}"))!!
                errorMessage = message
            } else if (errorType == 3) {
                errorMessage = dictionary.getString(R.string.series_record_fail_max_count)
            }
        } else {
            errorTitle = dictionary.getString(R.string.dvr_alert_title_error)
            // Also reached for service codes other than REC-117 and for HTTP 404, and the message
            // carries whatever handleError stored, e.g. "403" or "404".
            errorMessage = dictionary.format(R.string.dvr_alert_generic_error_message, errorCode)
        }
    }

    fun handleError() {
        if (throwable is MobiErrorException) {
            errorCode = throwable.errorCode
            when (errorCode) {
                "400" -> AppLogger.getInstance().error(className, defaultTitle + "Invalid action argument : " + throwable.errorCode)
                "EW0002" -> AppLogger.getInstance().error(className, defaultTitle + "Jersey Parsing Error : " + throwable.errorCode)
                "404" -> AppLogger.getInstance().error(className, defaultTitle + "Series ID Not Present : " + throwable.errorCode)
                "403" -> AppLogger.getInstance().error(className, defaultTitle + "No access to create recording: " + throwable.errorCode)
                "REC-117" -> AppLogger.getInstance().error(className, defaultTitle + "Unlimited nDVR not available." + throwable.errorCode)
                else -> AppLogger.getInstance().error(className, defaultTitle + "Unknown : " + throwable.errorCode)
            }
        } else if (throwable is HttpException) {
            // The status is kept as text, e.g. 404 becomes "404", and is compared as a string
            // below.
            errorCode = throwable.code().toString()
            // Status 404 is logged as "recording not found", and it is the only HTTP status that
            // gets the recording alert below.
            if (errorCode == HttpURLConnection.HTTP_NOT_FOUND.toString()) {
                AppLogger.getInstance().error(className, defaultTitle + "HTTP Error Recording Not Found : " + errorCode)
            } else {
                AppLogger.getInstance().error(className, defaultTitle + "HTTP Error - Unknown : " + errorCode)
            }
        }

        // && binds tighter than ||, so the 404 condition applies only to HttpException. Service
        // and recording errors always take this branch.
        if (throwable is MobiErrorException || throwable is RecordingException || throwable is HttpException && errorCode == HttpURLConnection.HTTP_NOT_FOUND.toString()) {
            buildErrorMessages()

            // This local shadows the errorCode field, so the diagnostic key reaches only the
            // alert's code, and the field keeps the service or HTTP code.
            var errorCode: String? = null
            // When a diagnostic number exists, a NET request tag with that sequence and this
            // throwable builds the code shown in the alert; otherwise the alert has no code.
            val number: Number? = RestUtil.diagnosticCode(throwable)
            if (number != null) {
                val requestTag = RequestTag("NET")
                requestTag.sequence = number.toInt()
                requestTag.recordError(throwable)
                errorCode = requestTag.buildKey()
            }
            SimpleAlert.SimpleAlertBuilder()
                    .setTitle(errorTitle)
                    .setMessage(errorMessage)
                    .setCode(errorCode)
                    .setDismissListener(DismissCallback(this, 1))
                    .setTagged(true)
                    .showAlert()
        } else if (throwable is DNDLimitReachedException && throwable.errorCode == "REC-119") {
            // The limit alert's two buttons go to RecordingErrorDialogListener, which reads this
            // handler's onDismissAction and retryCallback.
            buildErrorMessages()
            SimpleAlert.SimpleAlertBuilder()
                    .setTitle(errorTitle)
                    .setMessage(errorMessage)
                    .setDismissListener(DismissDispatcher(this, 4))
                    .setTagged(true)
                    .setPositiveButtonText(R.string.dvr_dnd_limit_reached_positive_button)
                    .setNegativeButtonText(R.string.dvr_dnd_limit_reached_negative_button)
                    .setButtonListener(RecordingErrorDialogListener(this))
                    .setMessageOverride("Alert/Recording - Do Not Delete")
                    .showAlert()
        } else {
            // Fallback for any other throwable, including HTTP statuses other than 404.
            AppLogger.getInstance().debug("NET003DEBUG", "RecordingActionPresenter.handleError: {}", throwable)
            var errorCode: String? = null
            val number: Number? = RestUtil.diagnosticCode(throwable)
            if (number != null) {
                val requestTag = RequestTag("NET")
                requestTag.sequence = number.toInt()
                requestTag.recordError(throwable)
                errorCode = requestTag.buildKey()
            }
            // The dialog text holds the throwable's string form, and onRetryAction reaches the
            // button listener through the adapter.
            ErrorDialog.Builder("Recording Action Presenter error: " + throwable)
                    .setCode(errorCode)
                    .setButtonListener(CallbackAdapter(onRetryAction, 12))
                    .showAlert()
        }
    }

    /** Shows the error to the user (the same as [handleError]), as the series options report a failed save. */
    fun show() = handleError()
}
