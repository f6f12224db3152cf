/*
 * Routes callbacks from alerts, recording results, action handling, Rx streams, PIN entry,
 * accessibility commands and dialog buttons to the object held in target, with kind choosing the
 * branch when a method has more than one. Each branch casts target to the single type it expects,
 * so a dispatcher whose target does not match the callback it is registered for fails with a
 * ClassCastException when invoked. onPinEntered, perform and onAction have no kind check and
 * depend only on the type of target.
 */
package com.symerex.client.connect.mobile.login

import androidx.core.view.accessibility.AccessibilityViewCommand
import androidx.core.view.ViewCompat
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat
import action.ActionHandler
import alert.AlertDialogBase
import alert.ErrorAlert
import android.app.Activity
import android.content.DialogInterface
import android.view.View
import com.google.android.material.bottomsheet.BottomSheetDragHandleView
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.datasources.ContentDataMapper
import com.symerex.client.connect.core.epg.EpgProgramEntry
import com.symerex.client.connect.core.location.LocationChecker
import com.symerex.client.connect.core.location.LocationDetectionManager
import com.symerex.client.connect.core.parental.CustomPinEditTextView
import com.symerex.client.connect.core.recording.RecordingResultCallback
import com.symerex.client.connect.core.recording.RecordingUtils
import com.symerex.client.connect.core.ui.alert.ErrorType
import com.symerex.client.connect.core.ui.alert.SimpleException
import com.symerex.client.connect.mobile.recordings.MovieRecordingDetailsFragment
import com.symerex.client.connect.tv.LoginStatusChangeController
import com.symerex.client.connect.tv.hpt.model.AdDataModel
import com.symerex.client.connect.tv.hpt.ui.AdDataEvent
import com.symerex.client.connect.tv.hpt.util.AdPrefetchController
import com.symerex.client.connect.tv.settings.parental.ChangePinFragment
import com.symerex.client.rest.data.Recording
import com.symerex.client.util.StringUtils
import app.deeplink2.DeepLinkBuilder
import app.recording2.SeriesRecordingDetailsScheduledFragment
import app.recording2.SettingsFragmentController
import io.reactivex.rxjava3.functions.Consumer
import app.rows.DebouncedScrollListener

/**
 * Shared implementation of several callback interfaces; [kind] selects the behaviour
 * and [target] is the object the callback acts on.
 */
class CallbackDispatcher(
    val target: Any,
    val kind: Int
) :
    ErrorAlert.ErrorListener,
    RecordingResultCallback,
    ActionHandler.ActionCallback,
    Consumer<Any>,
    CustomPinEditTextView.OnPinEnteredListener,
    AccessibilityViewCommand,
    AlertDialogBase.ButtonListener {
    /** Callback for modal alerts. */
    override fun onErrorDismissed(type: ErrorType) {
        // Kind 0 sends the dismissal to a LoginFragment; every other kind treats target as a
        // LoginView.
        when(kind) {
            0 -> (target as LoginFragment).finishLoginAfterAlert(type)
            else -> (target as LoginView).onAuthErrorDismissed(type)
        }
    }

    override fun onResult(status: Int, message: String?, success: Boolean)
    {
        val ptr = target
        // Kind 2 handles a movie recording screen; every other kind handles a scheduled series
        // screen, where a failed result is ignored and only status values 6 and 2 lead to any
        // action.
        when (kind) {
            2 -> {
                val fragment = ptr as MovieRecordingDetailsFragment
                // On success the recording is reloaded before the view state is refreshed; on
                // failure only the loading indicator is hidden.
                if (success) {
                    fragment.loadMovieRecording()
                    fragment.updateViewState()
                } else {
                    fragment.hideLoading()
                }
            }
            else -> {
                val fragment2 = ptr as SeriesRecordingDetailsScheduledFragment
                if (!success) {
                    return
                }
                // For status 6 the series screen refreshes as soon as one of its recordings is
                // still scheduled; only when none is, or the list has no items, does the browse
                // controller get the chance to close.
                if (status == 6) {
                    val recordings = RecordingUtils.getRecordingsForSeries(fragment2.seriesInfo.seriesId)
                    if (StringUtils.hasItems(recordings)) {
                        for (item in recordings) {
                            if (RecordingUtils.isScheduled(item as Recording)) {
                                fragment2.refreshRecordings()
                                return
                            }
                        }
                    }
                    val browseController = fragment2.browseController
                    if (browseController.shouldDismiss(true)) {
                        browseController.dismiss(true, false)
                    }
                } else if (status == 2) {
                    fragment2.refreshRecordings()
                }
            }
        }
    }

    /**
     * Ignores target and kind; the outcome depends only on which button was pressed.
     */
    override fun onButtonClick(which: Int) {
        // Only the positive button acts; any other button does nothing.
        if (which == DialogInterface.BUTTON_POSITIVE) {
            AppManager
                .dependencies
                .component
                .onDemandProvider.get()
            LocationDetectionManager.triggerSilentDetection()
        }
    }

    override fun onPinEntered(pin: String?) {
        val fragment = target as ChangePinFragment
        // A null PIN is dropped without verification or feedback.
        if (pin != null) {
            fragment.parentalControlsUseCase.verifyPin(
                pin
            )
        }
    }

    /**
     * Ignores the view and arguments passed in, performs a click on the drag handle held in
     * target, and returns whether that action was handled.
     */
    override fun perform(view: View, arguments: AccessibilityViewCommand.CommandArguments?): Boolean {
        return ViewCompat.performAccessibilityAction(target as BottomSheetDragHandleView, AccessibilityNodeInfoCompat.ACTION_CLICK, null)
    }

    override fun onAction() {
        val step = target as LoginStatusChangeController.ProfileSetupStep
        // The pending callback on ActionHandler is reset before the setup step is detached, so
        // none is left pending once this action has run.
        ActionHandler.pendingCallback = null
        step.detach()
    }

    override fun accept(o: Any) {
        // The stream value o is read per kind: an AdDataEvent for 4, ignored for 6, a nullable
        // EpgProgramEntry for 8, and an Int for every other kind.
        when (kind) {
            4 -> {
                val adCarouselRow = o as AdDataEvent
                val controller = target as AdPrefetchController
                controller.adCarouselRow = adCarouselRow
                val adDataModel = controller.adDataModel
                val disposable = adDataModel.refreshDisposable
                // A refresh that is still running is disposed before its reference is dropped, so
                // its result no longer arrives after the state is reset to IDLE.
                if (disposable != null && !disposable.isDisposed) {
                    adDataModel.refreshDisposable?.dispose()
                }
                adDataModel.refreshDisposable = null
                adDataModel.refreshStateHolder.state = AdDataModel.ADRefreshState.IDLE
            }
            6 -> {
                (target as SettingsFragmentController).contentReceived = true
            }
            8 -> {
                // A null entry or an entry without program data falls through to the data error
                // alert; opening the link returns early to skip it.
                val entry = o as EpgProgramEntry?
                if (entry != null) {
                    val program = entry.programData
                    if (program != null) {
                        val link = DeepLinkBuilder.buildContentDetailsLink(
                            ContentDataMapper.fromProgram(
                                program
                            ), null, false
                        )
                        DeepLinkBuilder.openLink(target as Activity, link, null, null)
                        return
                    }
                }
                ErrorAlert.ErrorAlertBuilder(SimpleException(ErrorType.DATA_ERROR, "program data is null")).showAlert()
            }
            else -> {
                // The default kind expects an Int. lastPosition is updated after onDebouncedScroll, so
                // the listener still sees the previous value during the call.
                val value = o as Int
                val scrollListener = target as DebouncedScrollListener
                // Example: with lastPosition 3, a value of 3 is dropped, while 5 calls
                // onDebouncedScroll(5) and then sets lastPosition to 5.
                if (value != scrollListener.lastPosition) {
                    scrollListener.onDebouncedScroll(value)
                    scrollListener.lastPosition = value
                }
            }
        }
    }
}
