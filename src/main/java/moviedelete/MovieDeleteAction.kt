package moviedelete

import com.symerex.client.connect.core.R
import com.symerex.client.connect.core.recording.RecordingActionBase
import com.symerex.client.connect.core.recording.SuccessToastAction

/** A movie's recording was removed: deleted when it was recorded, else cancelled. */
class MovieDeleteAction(kind: Int, presenter: RecordingActionBase, recorded: Boolean) :
    SuccessToastAction(presenter, if (recorded) R.string.recording_deleted_toast else R.string.recording_cancelled_plain_toast, null)
