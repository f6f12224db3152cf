package stop

import com.symerex.client.connect.core.R
import com.symerex.client.connect.core.recording.ConfirmActionConsumer
import com.symerex.client.connect.core.recording.RecordingActionBase
import com.symerex.client.connect.core.recording.RecordingResultCallback

/** Asks before a recording in progress is stopped. */
class StopConfirmConsumer(kind: Int, presenter: RecordingActionBase, callback: RecordingResultCallback?) :
    ConfirmActionConsumer(presenter, R.string.recording_confirm_stop_title, null, callback)
