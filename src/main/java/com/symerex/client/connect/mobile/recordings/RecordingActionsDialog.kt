/*
 * Shows a bottom sheet of actions for one recorded or scheduled episode. bind must run before the
 * fragment reaches onViewCreated or onResume, because both read the lateinit contentData, and
 * reading it unset throws. onViewCreated finds nine buttons and decides whether each is shown,
 * mostly through one AppFactory helper built from contentData and RecordingManager. Every button
 * then gets the same ActionsClickListener, which is given the dialog and through it the bound data
 * and handlers. onResume reports the content to the logger and logs a screen view on each resume.
 */
package com.symerex.client.connect.mobile.recordings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.log.AppLogger
import com.symerex.client.connect.core.recording.RecordingManager
import com.symerex.client.connect.core.recording.RecordingResultCallback
import com.symerex.client.connect.core.recording.RecordingUtils
import com.symerex.client.connect.core.recording.RetryCallback
import com.symerex.client.connect.mobile.R
import com.symerex.client.util.TimeUtils
import app.di.AppFactory
import app.guide.AppUtils

internal class RecordingActionsDialog : BottomSheetDialogFragment() {
    /**
     * The three lateinit fields throw if read before bind; only recordingCallback may be absent.
     */
    lateinit var contentData: ContentData
    lateinit var actionHandler: SeriesRecordingActionHandler
    lateinit var refreshAction: RecordingResultCallback
    var recordingCallback: RetryCallback? = null

    lateinit var infoButton: Button
    lateinit var deleteButton: Button
    lateinit var stopButton: Button
    lateinit var extendButton: Button
    lateinit var cancelButton: Button
    lateinit var saveButton: Button
    lateinit var unSaveButton: Button
    lateinit var undeleteButton: Button
    lateinit var permanentDeleteButton: Button

    /**
     * Only stores references and touches no views, so it can be called before the fragment is
     * shown.
     */
    fun bind(
        contentData: ContentData,
        actionHandler: SeriesRecordingActionHandler,
        refreshAction: RecordingResultCallback,
        recordingCallback: RetryCallback?
    ) {
        this.contentData = contentData
        this.actionHandler = actionHandler
        this.refreshAction = refreshAction
        this.recordingCallback = recordingCallback
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // attachToRoot is false because the fragment attaches the returned view itself.
        return inflater.inflate(R.layout.dialog_recording_actions, container, false)
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so coming back to the dialog reports this content again.
        AppLogger.getInstance().contentInfo.updateContentData(contentData)
        val recording = contentData.recording
        // The screen is named "Recorded" only when a recording exists and is not scheduled; a null
        // recording logs "Scheduled".
        AppUtils.logScreenView(
            if (recording != null && (!RecordingUtils.isScheduled(recording)))
                "Episode Recording Actions/Recorded"
            else
                "Episode Recording Actions/Scheduled"
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        infoButton = view.findViewById(R.id.recording_info_button)
        deleteButton = view.findViewById(R.id.recording_delete_button)
        stopButton = view.findViewById(R.id.recording_stop_button)
        extendButton = view.findViewById(R.id.recording_extend_button)
        cancelButton = view.findViewById(R.id.recording_cancel_button)
        saveButton = view.findViewById(R.id.recording_save_button)
        unSaveButton = view.findViewById(R.id.recording_un_save_button)
        undeleteButton = view.findViewById(R.id.recording_undelete_button)
        permanentDeleteButton = view.findViewById(R.id.recording_permanent_delete_button)

        // With no dialog, the safe call skips setting the listener.
        dialog?.setOnShowListener(BottomSheetShowListener())

        // One helper serves every visibility decision below, so all of them read the same content.
        val helper = AppFactory(contentData, RecordingManager)

        extendButton.visibility = if (helper.scheduled()) View.VISIBLE else View.GONE

        // Cancellable while the recording is still scheduled, or the program has not started yet
        val isUpcoming = if (helper.recording != null) {
            "scheduled".equals(helper.recording?.recording_status, ignoreCase = true)
        } else {
            // Both sides are in seconds; a start_time of 1000 against a current time of 900 makes
            // the item upcoming.
            helper.program != null && helper.program!!.start_time > TimeUtils.currentTimeSeconds()
        }
        cancelButton.visibility = if (isUpcoming) View.VISIBLE else View.GONE

        deleteButton.visibility = if (helper.isDeletable()) View.VISIBLE else View.GONE

        // A series recording hides Stop even while this episode is recording.
        val show = helper.isRecording() &&
            !RecordingUtils.hasSeriesRecording(contentData)
        stopButton.visibility = if (show) View.VISIBLE else View.GONE

        // While on hold, Save and Unsave are hidden, and only Undelete and Permanent Delete follow
        // the hold state.
        saveButton.visibility = if (RecordingUtils.canMarkDoNotDelete(contentData) && !helper.isOnHold()) View.VISIBLE else View.GONE
        unSaveButton.visibility = if (RecordingUtils.isDoNotDelete(contentData.recording) && !helper.isOnHold()) View.VISIBLE else View.GONE
        undeleteButton.visibility = if (helper.isOnHold()) View.VISIBLE else View.GONE
        permanentDeleteButton.visibility = if (helper.isOnHold()) View.VISIBLE else View.GONE

        // One shared listener serves all nine buttons.
        val listener = ActionsClickListener(this)
        infoButton.setOnClickListener(listener)
        deleteButton.setOnClickListener(listener)
        stopButton.setOnClickListener(listener)
        extendButton.setOnClickListener(listener)
        cancelButton.setOnClickListener(listener)
        saveButton.setOnClickListener(listener)
        unSaveButton.setOnClickListener(listener)
        undeleteButton.setOnClickListener(listener)
        permanentDeleteButton.setOnClickListener(listener)
    }
}
