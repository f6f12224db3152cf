package com.symerex.client.connect.core.recording

import com.symerex.client.connect.core.R
import com.symerex.client.connect.core.datasources.ContentData
import io.reactivex.rxjava3.functions.Action

/**
 * Tells the user that a recording action went through: shows the toast [messageRes], with
 * [name] (the content's name) in its placeholder.
 */
open class SuccessToastAction(val presenter: RecordingActionBase, private val messageRes: Int, private val name: String?) : Action {
    override fun run() {
        presenter.showToast(presenter.context.getString(messageRes, name.orEmpty()))
    }
}

/** The recording was deleted (kind 0, RecordingActionHandler.startRecording) or scheduled (any other kind). */
class RecordingSuccessAction(kind: Int, presenter: RecordingActionBase) :
    SuccessToastAction(presenter, if (kind == 0) R.string.recording_deleted_toast else R.string.recording_scheduled_toast, null)

/** A recording was removed: deleted when it was recorded, cancelled when it was still to come. */
class RemoveSuccessAction(presenter: RecordingActionBase, recorded: Boolean) :
    SuccessToastAction(presenter, if (recorded) R.string.recording_deleted_toast else R.string.recording_cancelled_plain_toast, null)

/** The recording of the content was cancelled. */
class CancelActionTask(kind: Int, contentData: ContentData, callback: RecordingResultCallback?, handler: RecordingActionHandler) :
    SuccessToastAction(handler.presenter!!, R.string.recording_cancelled_toast, RecordingActionBase.getContentName(contentData))
