package recordingpresenter

import com.symerex.client.connect.core.R
import com.symerex.client.connect.core.recording.RecordingActionBase
import com.symerex.client.connect.core.recording.SuccessToastAction

/**
 * Kind 10, its only one (RecordingActionHandler's action 2, a scheduled movie's Cancel, for which
 * RecordingManager.scheduleRecording cancels the scheduled recording): the recording was cancelled.
 */
class PresenterAction(presenter: RecordingActionBase, kind: Int) :
    SuccessToastAction(presenter, R.string.recording_cancelled_plain_toast, null)
