package notify

import com.symerex.client.connect.core.R
import com.symerex.client.connect.core.recording.RecordingActionBase
import com.symerex.client.connect.core.recording.SuccessToastAction

/** The recording of [name] was deleted for good. */
class NamedMessageAction(kind: Int, presenter: RecordingActionBase, name: String) :
    SuccessToastAction(presenter, R.string.recording_deleted_permanently_toast, name)
