package recordconfirm

import com.symerex.client.connect.core.R
import com.symerex.client.connect.core.recording.RecordingActionBase
import com.symerex.client.connect.core.recording.SuccessToastAction

/** The recording of [name] was recovered. */
class MessageAction(kind: Int, presenter: RecordingActionBase, name: String) :
    SuccessToastAction(presenter, R.string.recording_recovered_toast, name)
