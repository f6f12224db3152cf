package dialog

import com.symerex.client.connect.core.R
import com.symerex.client.connect.core.recording.ConfirmActionConsumer
import com.symerex.client.connect.core.recording.RecordingActionBase
import com.symerex.client.connect.core.recording.RecordingResultCallback

/** Asks before the recording of [name] starts again from the beginning. */
class NamedConfirmConsumer(presenter: RecordingActionBase, name: String, callback: RecordingResultCallback?, kind: Int) :
    ConfirmActionConsumer(presenter, R.string.recording_confirm_restart_title, name, callback)
