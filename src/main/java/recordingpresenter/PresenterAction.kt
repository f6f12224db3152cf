package recordingpresenter

import com.symerex.client.connect.core.R
import com.symerex.client.connect.core.recording.RecordingActionBase
import com.symerex.client.connect.core.recording.SuccessToastAction

/** The program was scheduled for recording. */
class PresenterAction(presenter: RecordingActionBase, kind: Int) :
    SuccessToastAction(presenter, R.string.recording_scheduled_toast, null)
