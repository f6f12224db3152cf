package tasks

import android.content.Context
import com.symerex.client.connect.core.sequencer.task.SequencerTask
import com.symerex.client.connect.core.ui.alert.ErrorType

/** A sequencer step that tells its [errorListener] the type of the error that ended it. */
abstract class ErrorReportingTask(context: Context?) : SequencerTask(context) {

    fun interface ErrorListener {
        fun onError(type: ErrorType?)
    }

    var errorListener: ErrorListener? = null
}
