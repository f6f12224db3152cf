package cancel

import com.symerex.client.connect.core.R
import com.symerex.client.connect.core.recording.ConfirmActionConsumer
import com.symerex.client.connect.core.recording.RecordingActionBase
import com.symerex.client.connect.core.recording.RecordingResultCallback

/** Asks before a recording is cancelled; the cancel runs on the positive button. */
class CancelConfirmConsumer(kind: Int, presenter: RecordingActionBase, callback: RecordingResultCallback?) :
    ConfirmActionConsumer(presenter, R.string.recording_confirm_cancel_title, null, callback)
