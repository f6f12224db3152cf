package callbacks

import android.widget.Button
import com.symerex.client.connect.core.recording.RecordingResultCallback

/**
 * The result of a record button's action: the button, disabled while the action ran, takes taps
 * again, and the screen's own callback hears the result.
 */
class RecordingResultCallback3(kind: Int, private val button: Button, private val callback: RecordingResultCallback?) : RecordingResultCallback {
    override fun onResult(result: Int, error: String?, subscriptionSuccess: Boolean) {
        button.isClickable = true
        callback?.onResult(result, error, subscriptionSuccess)
    }
}
