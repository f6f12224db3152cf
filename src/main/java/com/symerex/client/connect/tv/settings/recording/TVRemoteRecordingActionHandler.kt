/*
 * Adapts the recording action handler for TV. It first resolves content in the background, then
 * runs the action, and shows toasts for some results. resolveAndHandleRecordingAction and dispose
 * share the resolving flag and resolveSubscription, which keep only one resolve running at a time.
 * performRecordingAction passes actions 1, 5, 7 and 9 to the base class. Action 8 shows a
 * cannot-record toast, and any other code shows an already-being-recorded toast. Both toast
 * branches then call notifyActionAvailable with the callback.
 */
package com.symerex.client.connect.tv.settings.recording

import android.content.Context
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.datasources.ErrorCallback
import com.symerex.client.connect.core.featureflags.FeatureFlags
import com.symerex.client.connect.core.recording.RecordingResultCallback as RecordActionCallback
import com.symerex.client.connect.core.recording.RecordingUiHelper
import com.symerex.client.connect.core.recording.RecordingUtils
import com.symerex.client.connect.core.ui.ToastHelper
import com.symerex.client.connect.mobile.recordings.RemoteRecordingActionHandler
import com.symerex.client.connect.tv.TvNavigator
import com.symerex.client.connect.tv.ResumeCallback as UiActionHandler
import com.symerex.client.connect.tv.menu.UiFragmentInterface
import app.di2.AppComponent
import rx.schedulers.Schedulers
import schedulers.MainThreadScheduler
import rx.Subscription

/**
 * Custom RemoteRecordingActionHandler for Android TV to handle
 * error messages in Toasts.
 */
class TVRemoteRecordingActionHandler(
    context: Context,
    uiFragmentInterface: UiFragmentInterface,
    uiActionHandler: UiActionHandler
) : RemoteRecordingActionHandler(
    context,
    uiFragmentInterface,
    uiActionHandler,
    0
) {
    /**
     * While true, further resolve requests are ignored. It is set when a resolve starts and reset
     * when the resolve fails and in dispose.
     */
    var resolving = false
    /**
     * Holds the resolve in progress. It is replaced when a new resolve starts and is unsubscribed
     * and set to null in dispose.
     */
    var resolveSubscription: Subscription? = null

    companion object {
        /**
         * performRecordingAction has no branch for 0, so passing it would reach the else branch
         * and its toast.
         */
        const val ACTION_NONE = 0
    }

    /**
     * Does nothing when recordings are disabled or a resolve is already running. In this class,
     * only the error handler and dispose set resolving back to false.
     */
    fun resolveAndHandleRecordingAction(contentData: ContentData,
                                        recordActionCallback: RecordActionCallback?) {
        // don't resolve if we are currently resolving a previous recording
        // or if the feature flag is off
        if (FeatureFlags.enableRecordings && !resolving) {
            resolving = true

            // clean up any existing subscription instance
            resolveSubscription?.unsubscribe()

            // The chain is given the IO scheduler and the main-thread scheduler. On success, the
            // resolved data goes to handleRecordingAction with a ResolvedRecordingCallback that
            // wraps this handler and the caller's callback.
            resolveSubscription = RecordingUtils.resolveContent(contentData)
                .r(Schedulers.io())
                .l(MainThreadScheduler.get())
                .p(
                    { data: ContentData ->
                        handleRecordingAction(data, ResolvedRecordingCallback(this, recordActionCallback))
                    },
                    { error: Throwable ->
                        resolving = false
                        // resolving is cleared before the error is reported, so a later request
                        // can start a new resolve.
                        ErrorCallback(26).call(error)
                    }
                )
        }
    }

    /**
     * The flag is cleared and the resolve is cancelled and dropped before the base class disposes.
     */
    override fun dispose() {
        resolving = false
        resolveSubscription?.unsubscribe()
        resolveSubscription = null

        super.dispose()
    }

    override fun performRecordingAction(
        action: Int,
        contentData: ContentData,
        recordActionCallback: RecordActionCallback
    ) {
        // For example, action 8 shows the cannot-record toast, while action 3 reaches the else
        // branch and shows the already-recorded toast.
        when (action) {
            1 -> super.performRecordingAction(action, contentData, recordActionCallback)
            5 -> super.performRecordingAction(action, contentData, recordActionCallback)
            7 -> super.performRecordingAction(action, contentData, recordActionCallback)
            8 -> {
                // Displaying the toast message for the program that is not available for recording
                val helper = uiHelper as TvRecordingUiHelper
                // The text comes from the TV helper's dictionary and is shown in a long toast.
                val cannotRecordMessage = helper.dictionary.getString(com.hay.tv.platform.R.string.cannot_record_content_message)
                ToastHelper.showToast(helper.context, cannotRecordMessage, ToastHelper.Duration.LONG, 24)
                // The callback is still told the action is available after the toast, so the
                // caller is not left waiting.
                RecordingUiHelper.notifyActionAvailable(recordActionCallback)
            }
            9 -> super.performRecordingAction(action, contentData, recordActionCallback)
            else -> {
                val helper = uiHelper as TvRecordingUiHelper
                // This branch reads text from the app-wide dictionary and takes its context from
                // the fragment interface cast to TvNavigator, not from the helper.
                val recordingAlreadyScheduledErrorMessage = (AppManager.component as AppComponent.Default).getDictionary().getString(com.hay.tv.platform.R.string.program_is_already_being_recorded)
                ToastHelper.createShortToast((helper.uiFragmentInterface as TvNavigator).context, recordingAlreadyScheduledErrorMessage)
                RecordingUiHelper.notifyActionAvailable(recordActionCallback)
            }
        }
    }
}
