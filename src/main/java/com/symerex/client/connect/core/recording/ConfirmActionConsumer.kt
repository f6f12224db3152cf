package com.symerex.client.connect.core.recording

import alert.SimpleAlert
import android.content.DialogInterface
import com.symerex.client.connect.core.R
import io.reactivex.rxjava3.functions.Action
import io.reactivex.rxjava3.functions.Consumer

/**
 * Asks the user to confirm a recording action before it runs (RecordingActionHandler.executeAction
 * hands it the action's subscription): the positive button runs it; the other button or a cancel
 * reports the action cancelled to [callback].
 */
open class ConfirmActionConsumer(
    val presenter: RecordingActionBase,
    private val titleRes: Int,
    private val name: String?,
    val callback: RecordingResultCallback?
) : Consumer<Action> {

    override fun accept(action: Action) {
        val builder = SimpleAlert.SimpleAlertBuilder()
        builder.setTitle(presenter.context.getString(titleRes, name.orEmpty()))
        builder.setButtons(R.string.recording_confirm_yes, -1, R.string.recording_confirm_no)
        builder.setCancelListener { RecordingActionBase.notifyCancelled(callback) }
        builder.setButtonListener { which ->
            if (which == DialogInterface.BUTTON_POSITIVE) action.run() else RecordingActionBase.notifyCancelled(callback)
        }
        builder.showAlert()
    }
}

/** Confirms deleting a recording (RecordingActionHandler.startRecording, the Delete button's action 4, 8 with delete-on-hold). */
class StartRecordingConsumer(presenter: RecordingActionBase, callback: RecordingResultCallback?) :
    ConfirmActionConsumer(presenter, R.string.delete_recording_title, null, callback)
