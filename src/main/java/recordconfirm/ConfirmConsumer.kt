package recordconfirm

import com.symerex.client.connect.core.R
import com.symerex.client.connect.core.recording.ConfirmActionConsumer
import com.symerex.client.connect.core.recording.RecordingActionBase
import com.symerex.client.connect.core.recording.RecordingResultCallback

/** Asks before a program is recorded; the recording is scheduled on the positive button. */
class ConfirmConsumer(kind: Int, presenter: RecordingActionBase, callback: RecordingResultCallback?) :
    ConfirmActionConsumer(presenter, R.string.recording_confirm_record_title, null, callback)
