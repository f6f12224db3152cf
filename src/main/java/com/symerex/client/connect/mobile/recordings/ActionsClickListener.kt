/*
 * Turns a click on one of a recording actions dialog's buttons into a call on that dialog's action
 * handler, then closes the dialog. The listener holds only the dialog and reads the handler,
 * content data, refresh action and callbacks from it on each click. Stop and cancel choose a
 * series path or a single-recording path from the content's type and series reference.
 */
package com.symerex.client.connect.mobile.recordings

import android.view.View
import app.overlay.InfoOverlayManager
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.recording.RecordingManager
import com.symerex.client.connect.core.recording.RecordingUtils

/**
 * Handles button click
 */
internal class ActionsClickListener(private val dialog: RecordingActionsDialog) : (View) -> Unit {

    /**
     * The clicked view is matched against the dialog's buttons in branch order. A view that
     * matches none runs no action, but the dialog is still dismissed at the end.
     */
    override fun invoke(view: View) {
        val movie = ContentData.ContentType.MOVIE
        when (view) {
            dialog.infoButton -> {
                InfoOverlayManager.instance.showInfoOverlay(dialog.context, dialog.contentData, dialog.view)
            }
            dialog.deleteButton -> {
                dialog.actionHandler.startRecording(dialog.contentData, dialog.refreshAction)
            }
            dialog.stopButton -> {
                val handler = dialog.actionHandler
                val contentData = dialog.contentData
                val refreshAction = dialog.refreshAction
                // A movie always takes the single-recording path, even when it carries a series
                // reference. Any other type takes the series path only when RecordingUtils reports
                // a series recording for its reference id and type.
                if (contentData.contentType != movie &&
                    RecordingUtils.isSeriesRecording(contentData.seriesRefId, contentData.getSeriesRefType())
                ) {
                    // Passing true here and false in the cancel branch is the only difference
                    // between the two series calls.
                    handler.stopOrCancelSeriesRecording(contentData, true, refreshAction)
                } else {
                    handler.stopOrCancelRecording(contentData, refreshAction)
                }
            }
            dialog.cancelButton -> {
                val handler = dialog.actionHandler
                val contentData = dialog.contentData
                val refreshAction = dialog.refreshAction
                if (contentData.contentType != movie &&
                    RecordingUtils.isSeriesRecording(contentData.seriesRefId, contentData.getSeriesRefType())
                ) {
                    handler.stopOrCancelSeriesRecording(contentData, false, refreshAction)
                } else {
                    // The single cancel builds its own request. The bound reference captures the
                    // actionCallbacks object that is current at this click.
                    val request = RecordingManager.createCancelRequest(contentData)
                    handler.executeRecordingAction(
                        contentData,
                        request,
                        null,
                        handler.actionCallbacks::onRecordingCancelled,
                        refreshAction,
                        2,
                        null
                    )
                }
            }
            dialog.extendButton -> {
                dialog.actionHandler.recordWithPostRoll(dialog.contentData) { dialog.dismiss() }
            }
            dialog.saveButton -> {
                val handler = dialog.actionHandler
                val contentData = dialog.contentData
                // Save and unsave share this call shape, with null as the fourth argument and the
                // dialog's recordingCallback last. Only the flag given to createSaveRequest
                // differs.
                handler.executeRecordingAction(
                    contentData,
                    RecordingManager.createSaveRequest(contentData, true),
                    null,
                    null,
                    dialog.refreshAction,
                    3,
                    dialog.recordingCallback
                )
            }
            dialog.unSaveButton -> {
                val handler = dialog.actionHandler
                val contentData = dialog.contentData
                handler.executeRecordingAction(
                    contentData,
                    RecordingManager.createSaveRequest(contentData, false),
                    null,
                    null,
                    dialog.refreshAction,
                    3,
                    dialog.recordingCallback
                )
            }
            dialog.undeleteButton -> {
                // This branch reads the handler through initializedActionHandler, so an unset
                // handler skips the action instead of throwing.
                initializedActionHandler()?.recoverRecording(dialog.contentData, dialog.refreshAction)
            }
            dialog.permanentDeleteButton -> {
                initializedActionHandler()?.startRecordingSeries(dialog.contentData, dialog.refreshAction)
            }
        }
        // Runs after every branch, so each click closes the dialog whether or not an action
        // started.
        dialog.dismiss()
    }

    /** Returns the dialog's action handler, or null while it has not been set yet. */
    private fun initializedActionHandler() = try {
        dialog.actionHandler
    } catch (e: UninitializedPropertyAccessException) {
        null
    }
}
