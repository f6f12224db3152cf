package notify

import com.symerex.client.connect.core.R
import com.symerex.client.connect.core.recording.RecordingActionBase
import com.symerex.client.connect.core.recording.SuccessToastAction

/** The recording of [name] starts again. */
class NamedMessageAction(kind: Int, presenter: RecordingActionBase, name: String) :
    SuccessToastAction(presenter, R.string.recording_restarted_toast, name)
